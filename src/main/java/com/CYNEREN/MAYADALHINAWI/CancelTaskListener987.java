/*
 * Cancelling the dialog cancels a running trackInfoTask with interruption, clears the task and the
 * pending track item, and removes dialog 3; with no task, it does nothing.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class CancelTaskListener987 implements DialogInterface.OnCancelListener {

	final Audio145987 activity;
	
	CancelTaskListener987(Audio145987 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		if (activity.trackInfoTask != null) {
			activity.trackInfoTask.cancel(true);
			Audio145987.clearTrackInfoTask(activity);
			Audio145987.clearPendingTrackItem(activity);
			activity.removeDialog(3);
		}
	}
}
