package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/**
 * Cancels the lookup task and dismisses the loading dialog.
 */
final class CancelLookupOnCancel implements DialogInterface.OnCancelListener {
	final Audio145951 activity;
	CancelLookupOnCancel(Audio145951 activity) {
		this.activity = activity;
	}

	public final void onCancel(DialogInterface dialog) {
		// With metadataTask null nothing happens, not even removeDialog(3).
		if (activity.metadataTask != null) {
			// cancel(true) allows interrupting the running worker thread.
			activity.metadataTask.cancel(true);
			activity.metadataTask = null;
			activity.pendingTrackInfoItem = null;
			activity.removeDialog(3);
		}
	}
}
