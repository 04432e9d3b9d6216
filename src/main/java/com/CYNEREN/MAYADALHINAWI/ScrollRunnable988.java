/*
 * Runnable that scrolls Audio145988's track info ScrollView to trackInfoScrollY, read when it
 * runs; the horizontal offset stays 0.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

final class ScrollRunnable988 implements Runnable {

	final Audio145988 activity;
	final ScrollView scrollView;
	
	ScrollRunnable988(Audio145988 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}
	
	@Override
	public final void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}

}
