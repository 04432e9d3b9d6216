package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

final class TrackListBlinkRunnable implements Runnable {
	final TrackListActivity activity;
	TrackListBlinkRunnable(TrackListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		// Each run applies blinkVisible to blinkView, then flips it, so successive runs alternate.
		// Nothing happens while the view is null.
		if (activity.blinkView != null) {
			if (activity.blinkVisible) {
				activity.blinkView.setVisibility(View.VISIBLE);
            } else {
            	activity.blinkView.setVisibility(View.INVISIBLE);
            }
		activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
