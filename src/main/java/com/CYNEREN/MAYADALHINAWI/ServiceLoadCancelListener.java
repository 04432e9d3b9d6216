package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/**
 * Cancels a running trackInfoTask with interruption when the loading dialog is cancelled. It then
 * clears the task and pending item through the activity's helpers and removes dialog 3. Without a
 * task, nothing happens.
 */
final class ServiceLoadCancelListener implements DialogInterface.OnCancelListener {
	
	final Audio145939 activity;
	
	ServiceLoadCancelListener(Audio145939 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (activity.trackInfoTask != null) {
			activity.trackInfoTask.cancel(true);
			Audio145939.clearTrackInfoTask(activity);
			Audio145939.clearPendingTrackInfoItem(activity);
			activity.removeDialog(3);
		}
	}
}
