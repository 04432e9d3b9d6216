package com.CYNEREN.MAYADALHINAWI;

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
			// 0 is View.VISIBLE and 4 is View.INVISIBLE, so the view keeps its layout space while
			// hidden.
			if (this.activity.pendingRestore) {
				this.activity.currentTimeView.setVisibility(0);
			} else {
				this.activity.currentTimeView.setVisibility(4);
			}
			Audio145952 audio145952 = this.activity;
			// The flag flips on every run, so runs alternate between showing and hiding the view.
			// Nothing toggles while currentTimeView is null.
			audio145952.pendingRestore = audio145952.pendingRestore ? false : true;
		}
	}
}
