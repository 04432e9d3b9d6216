package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

/**
 * Scrolls the given view to x 0 and the activity's trackInfoScrollY, read at run time, so the
 * offset restored is the one current when it runs.
 */
final class ServiceScrollToEndRunnable implements Runnable {
	
	final Audio145939 activity;
	final ScrollView scrollView;
	
	ServiceScrollToEndRunnable(Audio145939 activity, ScrollView scrollView)
	{
		this.activity = activity;
		this.scrollView = scrollView;
	}
	
	@Override
	public final void run()
	{
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
