/*
 * Clears the activity's showingTrackInfo flag when its dialog is cancelled, in step with the click
 * listener that clears the same flag.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class Audio145909DismissCancelListener
	implements android.content.DialogInterface.OnCancelListener
{
	final Audio145909 activity;

	Audio145909DismissCancelListener(Audio145909 audio145909instance)
	{
		activity = audio145909instance;
	}

	@Override
	public final void onCancel(DialogInterface dialoginterface)
	{
		activity.showingTrackInfo = false;
	}
}
