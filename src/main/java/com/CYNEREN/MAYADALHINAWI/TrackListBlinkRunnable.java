/*
 * Toggles Audio145948's current-time label once per run: it applies the visibility stored in
 * blinkVisible, then flips that flag for the next run.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

final class TrackListBlinkRunnable implements Runnable {
	final Audio145948 activity;
	TrackListBlinkRunnable(Audio145948 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		if (activity.timeCurrent != null) {
			if (activity.blinkVisible) {
				activity.timeCurrent.setVisibility(View.VISIBLE);
            } else {
            	activity.timeCurrent.setVisibility(View.INVISIBLE);
            }
		// The flag flips only when the label exists, so a null view leaves the blink phase
		// unchanged.
		activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
