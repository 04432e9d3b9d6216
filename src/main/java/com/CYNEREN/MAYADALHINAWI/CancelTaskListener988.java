/*
 * On cancel, a running trackInfoTask is cancelled with interruption, the task and pending track
 * item are cleared, and dialog 3 is removed; with no task, nothing changes.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class CancelTaskListener988 implements DialogInterface.OnCancelListener {

	final Audio145988 activity;
	
	CancelTaskListener988(Audio145988 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		if (activity.trackInfoTask != null) {
			activity.trackInfoTask.cancel(true);
			Audio145988.clearTrackInfoTask(activity);
			Audio145988.clearPendingTrackItem(activity);
			activity.removeDialog(3);
		}
	}
}
