package com.CYNEREN.MAYADALHINAWI;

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
			activity.timeCurrentView.setVisibility(0);
		else
			activity.timeCurrentView.setVisibility(4);
		// Each run flips the flag, so the view alternates between VISIBLE (0) and INVISIBLE (4).
		activity.interrupted = !activity.interrupted;
	}
}
