package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/**
 * Resets showingTrackInfo to false on a click of any dialog button, whichever value which has.
 */
final class DialogClickListener6 implements DialogInterface.OnClickListener {
	
	final Audio145937 activity;
	
	DialogClickListener6(Audio145937 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		activity.showingTrackInfo = false;
	}
}
