package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that holds the list activity in its audio field.
 */
public class Audio145918$AudioCacheServiceReceiver extends BroadcastReceiver 
{
	Audio145918 audio;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Audio145918 theAudio = audio;
	}
}
