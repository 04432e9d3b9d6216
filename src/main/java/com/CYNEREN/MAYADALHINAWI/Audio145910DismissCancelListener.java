/*
 * Clears the activity's showingTrackInfo flag when its dialog is cancelled, matching what the
 * click listener does on a button press.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class Audio145910DismissCancelListener
	implements android.content.DialogInterface.OnCancelListener
{
	final Audio145910 activity;

	Audio145910DismissCancelListener(Audio145910 audio145910instance)
	{
		activity = audio145910instance;
	}

	@Override
	public final void onCancel(DialogInterface dialoginterface)
	{
		activity.showingTrackInfo = false;
	}
}
