/*
 * Tab host activity that passes its pause, resume, stop and destroy events on to a
 * LocalActivityManager, so the embedded tab activities follow its lifecycle.
 */
package com.drareno.base;

import android.app.LocalActivityManager;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

public class  AppsTabFragmentContainerActivity extends AppsFragmentActivity
{
	protected LinearLayout tabLayout;
	/**
	 * Not assigned in this class; it must be set before the first lifecycle callback below, or
	 * each of them throws a NullPointerException.
	 */
	protected LocalActivityManager lam;
	protected FrameLayout tabContentLayout;
	protected TabHost mHost;
	protected TabWidget widget;
	@Override
	public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onPause()
    {
		lam.dispatchPause(isFinishing());
		super.onPause();
	}
	
	@Override
	public void onResume()
    {
		lam.dispatchResume();
		super.onResume();
	}
	
	@Override
	public void onStop() 
	{
		lam.dispatchStop();
		super.onStop();
	}

	@Override
	public void onDestroy()
    {
		lam.dispatchDestroy(isFinishing());
		super.onDestroy();
	}
	
	/**
	 * Forwards to the empty sendDirectFromTabHost hook only when homePage is set.
	 */
	public void sendDirect(String direction)
    {
		if(homePage!=null)
			sendDirectFromTabHost(direction);
	}

	public void sendDirectFromTabHost(String direction)
    {
	}

}
