/*
 * Clears the activity's showingTrackInfo flag when any button of its dialog is clicked, whatever
 * the button index.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class Audio145909DismissClickListener
	implements android.content.DialogInterface.OnClickListener
{
	final Audio145909 activity;

	Audio145909DismissClickListener(Audio145909 audio145909instance)
	{
		activity = audio145909instance;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		activity.showingTrackInfo = false;
	}
}
