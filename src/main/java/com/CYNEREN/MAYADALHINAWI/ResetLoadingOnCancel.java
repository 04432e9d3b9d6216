package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/**
 * Clears the track info flag when a dialog is cancelled.
 */
final class ResetLoadingOnCancel implements DialogInterface.OnCancelListener {
	final Audio145951 activity;
	ResetLoadingOnCancel(Audio145951 activity) {
		this.activity = activity;
	}

	public final void onCancel(DialogInterface dialog) {
		// Only the flag changes; dialogs, timeout and task are left as they are.
		this.activity.showingTrackInfo = false;
	}
}
