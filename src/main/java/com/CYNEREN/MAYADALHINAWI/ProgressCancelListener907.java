package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/**
 * Stops Audio145907's track info lookup when its progress dialog is cancelled.
 */
final class ProgressCancelListener907 implements DialogInterface.OnCancelListener {

	final Audio145907 activity;

	ProgressCancelListener907(Audio145907 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Without a running task nothing happens.
		if (activity.metadataTask != null) {
			activity.metadataTask.cancel(true);
			activity.metadataTask = null;
			activity.pendingItem = null;
			activity.removeDialog(3);
		}
	}
}
