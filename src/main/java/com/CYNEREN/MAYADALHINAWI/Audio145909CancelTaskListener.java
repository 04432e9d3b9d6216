/*
 * When dialog 3 is cancelled, stops any running metadata task with interruption, clears the task
 * and the pending item, and removes dialog 3; with no task it does nothing.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class Audio145909CancelTaskListener
	implements android.content.DialogInterface.OnCancelListener
{
	final Audio145909 activity;

	Audio145909CancelTaskListener(Audio145909 audio145909instance)
	{
		activity = audio145909instance;
	}

	@Override
	public final void onCancel(DialogInterface dialoginterface)
	{
		if(activity.metadataTask != null)
		{
			activity.metadataTask.cancel(true);
			activity.metadataTask = null;
			activity.trackInfoItem = null;
			activity.removeDialog(3);
		}
	}
}
