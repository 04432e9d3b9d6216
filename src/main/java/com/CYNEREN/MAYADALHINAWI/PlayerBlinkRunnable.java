/*
 * Toggles the current-time label of Audio145950 once per run: it applies the visibility stored in
 * blinkVisible, then flips that flag for the next run.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

final class PlayerBlinkRunnable implements Runnable {
	final Audio145950 activity;
	PlayerBlinkRunnable(Audio145950 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		if (activity.timeCurrentView != null) {
			if (activity.blinkVisible) {
				activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
            	activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
		// The flag flips only when the label exists, so a null view leaves the blink phase
		// unchanged.
		activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
