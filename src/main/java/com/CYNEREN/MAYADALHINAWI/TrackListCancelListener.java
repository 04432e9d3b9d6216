package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class TrackListCancelListener implements DialogInterface.OnCancelListener {
	final Audio145948 activity;
    TrackListCancelListener(Audio145948 activity) {
    	this.activity = activity;
    }

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Acts only while a metadata task exists: it cancels the task, allowing interruption, clears
		// the task and the pending item and removes dialog 3.
		if (activity.metadataTask != null) {
			activity.metadataTask.cancel(true);
			activity.metadataTask = null;
	        activity.pendingItem = null;
	        activity.removeDialog(3);
		}
	}
}
