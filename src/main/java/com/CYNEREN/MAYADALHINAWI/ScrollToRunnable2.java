/*
 * Runnable that scrolls the ScrollView to trackInfoScrollY with x at 0, reading the field when it
 * runs rather than when it is created.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

final class ScrollToRunnable2 implements Runnable {
	final Audio145921 activity;
	final ScrollView scrollView;

	ScrollToRunnable2(Audio145921 audio145921,
			ScrollView scrollview) {
		this.activity = audio145921;
		this.scrollView = scrollview;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}

}
