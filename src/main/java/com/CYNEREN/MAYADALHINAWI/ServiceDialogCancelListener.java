package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/**
 * Sets showingTrackInfo to false when the dialog is cancelled, keeping the activity's flag in step
 * with the closed dialog.
 */
final class ServiceDialogCancelListener implements DialogInterface.OnCancelListener {
	
	final Audio145939 activity;
	
	ServiceDialogCancelListener(Audio145939 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		activity.showingTrackInfo = false;
	}
}
