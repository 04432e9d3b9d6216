package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class TrackListCancelListener implements DialogInterface.OnCancelListener {
	final TrackListActivity activity;
    TrackListCancelListener(TrackListActivity activity) {
    	this.activity = activity;
    }

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Acts only while a cache task exists: it cancels the task, allowing interruption, resets
		// the labels and removes dialog 3.
		if (activity.cacheTask != null) {
			activity.cacheTask.cancel(true);
			activity.resetTrackLabels();
	        activity.initTrackLabels();
	        activity.removeDialog(3);
		}
	}
}
