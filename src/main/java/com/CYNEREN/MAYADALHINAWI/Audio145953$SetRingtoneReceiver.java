package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the two SetRingtoneService results registered in onStart; neither is reported to the
 * user.
 */
public class Audio145953$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio145953 activity;
	
	public Audio145953$SetRingtoneReceiver(Audio145953 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			// The sound was set; nothing is reported to the user.
		}
		else if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR".equals(action))
		{
			// Setting the sound failed; nothing is reported to the user.
		}
	}
}
