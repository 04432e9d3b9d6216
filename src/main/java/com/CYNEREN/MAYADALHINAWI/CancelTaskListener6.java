/*
 * When the dialog is cancelled while a track-info task exists, the task is cancelled with
 * interruption allowed. The task and pending-item references are then cleared and dialog 3 is
 * removed.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class CancelTaskListener6 implements DialogInterface.OnCancelListener {

	final Audio145940 activity;
	
	CancelTaskListener6(Audio145940 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		if (activity.trackInfoTask != null) {
			activity.trackInfoTask.cancel(true);
			Audio145940.clearTrackInfoTask(activity);
			Audio145940.clearPendingTrackItem(activity);
			activity.removeDialog(3);
		}
	}
}
