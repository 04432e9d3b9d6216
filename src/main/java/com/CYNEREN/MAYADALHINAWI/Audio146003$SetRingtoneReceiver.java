/*
 * Receives the ringtone service's success and error broadcasts and takes no action on either, so
 * the activity reference it holds is never read.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146003$SetRingtoneReceiver
extends BroadcastReceiver
{
	final Audio146003 activity;

	public Audio146003$SetRingtoneReceiver(Audio146003 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();
		if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// nothing to do
		}
		else if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR".equals(action)) {
			// nothing to do
		}
	}
}
