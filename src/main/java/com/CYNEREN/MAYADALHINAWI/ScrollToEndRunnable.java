package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

/**
 * Scrolls the given view to x 0 and the activity's trackInfoScrollY. The offset is read when the
 * runnable runs, not when it is built.
 */
final class ScrollToEndRunnable implements Runnable {
	
	final Audio145937 activity;
	final ScrollView scrollView;
	
	ScrollToEndRunnable(Audio145937 activity, ScrollView scrollView)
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
