package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

final class Audio145910BlinkRunnable
	implements Runnable
{
	final Audio145910 activity;

	Audio145910BlinkRunnable(Audio145910 audio145910instance)
	{
		activity = audio145910instance;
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
