package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

/**
 * Scrolls the track info dialog back to its saved vertical offset.
 */
final class TrackInfoScrollRunnable929 implements Runnable {
	final Audio145929 activity;
	final ScrollView scrollView;

	TrackInfoScrollRunnable929(Audio145929 audio145929,
			ScrollView scrollview) {
		this.activity = audio145929;
		this.scrollView = scrollview;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
