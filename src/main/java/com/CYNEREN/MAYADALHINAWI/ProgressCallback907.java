package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

/**
 * Blinks Audio145907's elapsed-time label while playback is paused: each run flips it between
 * visible and invisible.
 */
final class ProgressCallback907 implements Runnable {

	final Audio145907 activity;

	ProgressCallback907(Audio145907 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// INVISIBLE keeps the label's layout space while it is hidden.
		if (activity.timeCurrent != null)
			activity.timeCurrent.setVisibility(activity.timeCurrent.getVisibility() == View.VISIBLE
					? View.INVISIBLE : View.VISIBLE);
	}
}
