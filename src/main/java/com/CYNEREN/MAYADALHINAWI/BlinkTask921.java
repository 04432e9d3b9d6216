/*
 * Runnable that swaps currentTimeView between visible and invisible on each run, using isPaused as
 * the blink phase; it does nothing while the view is null.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

final class BlinkTask921 implements Runnable {
	final Audio145921 activity;

	BlinkTask921(Audio145921 audio145921) {
		this.activity = audio145921;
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
