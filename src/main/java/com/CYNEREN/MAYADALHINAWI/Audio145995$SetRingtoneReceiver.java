/*
 * Receives SetRingtoneService's RINGTONE_SET and ERROR broadcasts while the activity is started,
 * and onReceive only reads and compares the action without changing activity or UI state.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145995$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio145995 activity;
	
	public Audio145995$SetRingtoneReceiver(final Audio145995 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		final String action = intent.getAction();
		
		if (!"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR".equals(action);
		}
	}
}
