/*
 * Receives the ring-tone service's RINGTONE_SET and ERROR broadcasts for the list activity;
 * onReceive compares the action with both names and takes no further step on the activity.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145918$SetRingtoneReceiver extends BroadcastReceiver 
{
	final Audio145918 audio;
	 
	public Audio145918$SetRingtoneReceiver(Audio145918 audio)
	{
		super();
		this.audio = audio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();
		
		if (!"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR".equals(action);
		}
	}
}
