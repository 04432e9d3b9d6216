package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/**
 * When the loading dialog is cancelled, any running infoTask is cancelled with interruption. The
 * task and pending item are then cleared and dialog 3 is removed. Without a task, nothing happens.
 */
final class LoadCancelListener6 implements DialogInterface.OnCancelListener {
	
	final Audio145937 activity;
	
	LoadCancelListener6(Audio145937 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (activity.infoTask != null) {
			activity.infoTask.cancel(true);
			activity.infoTask = null;
			activity.pendingItem = null;
			activity.removeDialog(3);
		}
	}
}
