/*
 * Scrolls the given view to the activity's trackInfoScrollY, a value read when the runnable runs
 * rather than when it is created.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

final class Audio145909ScrollRunnable
	implements Runnable
{
	final Audio145909 activity;
	final ScrollView view;

	Audio145909ScrollRunnable(Audio145909 audio145909instance, ScrollView scrollview)
	{
		activity = audio145909instance;
		view = scrollview;
	}

	@Override
	public final void run()
	{
		view.scrollTo(0, activity.trackInfoScrollY);
	}
}
