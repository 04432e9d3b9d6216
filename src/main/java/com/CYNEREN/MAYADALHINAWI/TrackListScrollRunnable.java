/*
 * Applies Audio145948's saved trackInfoScrollY to the given ScrollView as its vertical offset,
 * keeping the horizontal offset at 0.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

final class TrackListScrollRunnable implements Runnable {
	final Audio145948 activity;
	final ScrollView view;
	TrackListScrollRunnable(Audio145948 activity, ScrollView view) {
		this.activity = activity;
		this.view = view;
	}
	    
	@Override
	public final void run() {
	    view.scrollTo(0, activity.trackInfoScrollY);
	}
}
