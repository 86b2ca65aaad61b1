/*
 * Shows a frameless dialog with an image loaded from a URL, a cancel button that dismisses it and
 * an exit button that runs a listener the caller supplies. showPopup creates the dialog, stores
 * that listener and shows it. onCreate, which runs when the dialog is first shown, wires the
 * buttons and starts loading the image from the shared static URL.
 */
package com.syranor.Animas;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

public class AnimasClosePopup extends Dialog
{
    Activity m_context;
    View.OnClickListener m_closeListener;
    public static String s_imageURL = "";

    public AnimasClosePopup(Activity context)
    {
        super(context, R.style.Theme_DialogWithNoFrame);
        m_context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.game_activity_closepopup);

        ImageButton button = (ImageButton)findViewById(R.id.closepopup_othergames);

        ImageButton cancelBtn = (ImageButton)findViewById(R.id.closepopup_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        ImageButton closeBtn = (ImageButton)findViewById(R.id.closepopup_exit);
        // The listener is read only here in onCreate, so setCloseListener must be called before
        // the dialog is first shown; if none is set, the exit button gets no click listener from
        // this code.
        if ( m_closeListener != null )
        {
        	closeBtn.setOnClickListener(m_closeListener);
        }

        ImageView imageView = (ImageView)findViewById(R.id.closepopup_image);
        // s_imageURL is static, so it must be set before showing and is shared by every popup.
        new DownloadImageToViewTask(imageView).execute(s_imageURL);
    }

    public void setCloseListener(View.OnClickListener closeListener)
    {
    	m_closeListener = closeListener;
    }

    public static void showPopup(Activity context, View.OnClickListener closeListener)
    {
        AnimasClosePopup dialog = new AnimasClosePopup(context);
        dialog.setCloseListener(closeListener);
        dialog.show();
    }
}
