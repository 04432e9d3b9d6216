/*
 * Clears the activity's showingTrackInfo flag on a click of any of its dialog's buttons, whatever
 * the button index.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class Audio145910DismissClickListener
	implements android.content.DialogInterface.OnClickListener
{
	final Audio145910 activity;

	Audio145910DismissClickListener(Audio145910 audio145910instance)
	{
		activity = audio145910instance;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		activity.showingTrackInfo = false;
	}
}
