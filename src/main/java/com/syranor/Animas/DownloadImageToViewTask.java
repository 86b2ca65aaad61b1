/*
 * Downloads one image on a background thread and puts it into the given ImageView on the UI
 * thread; only the first URL passed to execute is used.
 */
package com.syranor.Animas;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

class DownloadImageToViewTask extends AsyncTask<String, Void, Bitmap> {

	ImageView m_imageView;

	public DownloadImageToViewTask(ImageView imageView)
	{
		this.m_imageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(String... url)
	{
		String imageURL = url[0];

		Bitmap image = null;
		InputStream ins = null;

		try
		{
			ins = new URL(imageURL).openStream();

			// On a read or decode failure the bitmap stays null.
			image = BitmapFactory.decodeStream(ins);
		}

		catch (IOException e)
		{
			AnimasActivity.DebugLog("DownloadImageToViewTask exception - " + e.getMessage());
		}

		finally 
		{
			try
			{
				ins.close();
			}
			catch(Exception e)
			{
			}
		}

		return image;
	}

	@Override
	protected void onPostExecute(Bitmap result)
	{
		try
		{
			// A null result clears the view's image.
			m_imageView.setImageBitmap(result);
		}
		catch (Exception e)
		{
			AnimasActivity.DebugLog("DownloadImageToViewTask.onPostExecute exception - " + e.getMessage());
		}
	}
}
