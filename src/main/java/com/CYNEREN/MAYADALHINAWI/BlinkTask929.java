/*
 * Runnable that swaps currentTimeView between visible and invisible on each run, using isPaused as
 * the blink phase; it does nothing while the view is null.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

final class BlinkTask929 implements Runnable {
	final Audio145929 activity;

	BlinkTask929(Audio145929 audio145929) {
		this.activity = audio145929;
	}

	public final void run() {
		if (activity.currentTimeView != null) {
			if (activity.isPaused) {
				activity.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}

			// Flipping the flag sends the next run down the other branch, so repeated runs
			// alternate.
			activity.isPaused = activity.isPaused ? false : true;
		}
	}
}
