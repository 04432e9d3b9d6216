package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/**
 * Sets showingTrackInfo to false on any button click of the dialog, ignoring which.
 */
final class ServiceDialogClickListener implements DialogInterface.OnClickListener {
	
	final Audio145939 activity;
	
	ServiceDialogClickListener(Audio145939 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		activity.showingTrackInfo = false;
	}
}
