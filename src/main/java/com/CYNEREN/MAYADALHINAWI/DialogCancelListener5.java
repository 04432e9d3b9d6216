/*
 * Resets showingTrackInfo to false when the dialog is cancelled, so the activity's flag matches
 * the closed dialog.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class DialogCancelListener5 implements DialogInterface.OnCancelListener {
	
	final Audio145937 activity;
	
	DialogCancelListener5(Audio145937 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		activity.showingTrackInfo = false;
	}
}
