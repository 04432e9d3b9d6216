package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

final class Audio145909BlinkRunnable
	implements Runnable
{
	final Audio145909 activity;

	Audio145909BlinkRunnable(Audio145909 audio145909instance)
	{
		activity = audio145909instance;
	}

	@Override
	public final void run()
	{
		// Does nothing once the time view is gone.
		if(activity.timeCurrentView == null)
			return;
		if(activity.interrupted)
			activity.timeCurrentView.setVisibility(View.VISIBLE);
		else
			activity.timeCurrentView.setVisibility(View.INVISIBLE);
		// Each run flips the flag, so the view alternates between VISIBLE and INVISIBLE.
		activity.interrupted = !activity.interrupted;
	}
}
