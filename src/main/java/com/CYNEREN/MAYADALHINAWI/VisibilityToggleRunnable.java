package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

/**
 * Blinks the current time view by toggling its visibility.
 */
final class VisibilityToggleRunnable implements Runnable {
	final Audio145952 activity;
	VisibilityToggleRunnable(Audio145952 activity) {
		this.activity = activity;
	}

	public final void run() {
		if (this.activity.currentTimeView != null) {
			// View.INVISIBLE keeps the view's layout space while hidden.
			if (this.activity.pendingRestore) {
				this.activity.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				this.activity.currentTimeView.setVisibility(View.INVISIBLE);
			}
			Audio145952 audio145952 = this.activity;
			// The flag flips on every run, so runs alternate between showing and hiding the view.
			// Nothing toggles while currentTimeView is null.
			audio145952.pendingRestore = audio145952.pendingRestore ? false : true;
		}
	}
}
