/*
 * Shows and hides a given ProgressBar from any thread by posting each visibility change to the
 * activity's UI thread; Dismiss uses GONE, so the hidden spinner takes no space in the layout.
 */
package com.syranor.Animas;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

public class AsyncProgressCircle {

	private Activity		m_activity;
	private ProgressBar		m_spinner;
	
	/**
	 * 비동기형 진행중 표시 클래스
	 * @param spinner 인디케이터
	 */
	public AsyncProgressCircle(Activity activity, ProgressBar spinner)
	{
		this.m_activity = activity;
		this.m_spinner  = spinner;
	}
	
	public void Show()
	{
		m_activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				m_spinner.setVisibility(View.VISIBLE);
			}
		});
	}
	
	public void Dismiss()
	{
		m_activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				m_spinner.setVisibility(View.GONE);
			}
		});
	}
}
