package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

/**
 * Scrolls Audio145907's track info dialog to its saved offset once it is laid out.
 */
final class ScrollPoster implements Runnable {

	final Audio145907 activity;
	final ScrollView scrollView;

	ScrollPoster(Audio145907 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		// trackInfoScrollY is read when this runs; x stays 0.
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
