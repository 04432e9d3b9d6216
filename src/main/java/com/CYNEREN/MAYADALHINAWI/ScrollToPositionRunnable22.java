package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

/**
 * Scrolls the track info scroll container to the saved position.
 */
final class ScrollToPositionRunnable22 implements Runnable {
	final Audio145952 audio;
	final ScrollView scrollView;
	ScrollToPositionRunnable22(Audio145952 activity, ScrollView scrollView) {
		this.audio = activity;
		this.scrollView = scrollView;
	}

	public final void run() {
		// Only the vertical offset is restored, and x is always 0. trackInfoScrollY is read when
		// this runs, not when it is built.
		scrollView.scrollTo(0, this.audio.trackInfoScrollY);
	}
}
