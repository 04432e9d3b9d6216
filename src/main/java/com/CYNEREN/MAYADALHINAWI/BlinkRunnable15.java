/*
 * Each run toggles the current-time view between visible and invisible, using pendingStop as the
 * phase flag. Nothing happens while the view is null.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

final class BlinkRunnable15 implements Runnable {
	
	final Audio145939 activity;
	
	BlinkRunnable15(Audio145939 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		if (activity.currentTimeView != null)
		{
			if (activity.pendingStop) {
				activity.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}
			
			activity.pendingStop = !activity.pendingStop;
		}
	}
}
