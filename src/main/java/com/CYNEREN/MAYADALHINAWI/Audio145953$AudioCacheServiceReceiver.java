package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for audio cache broadcasts; onReceive takes no action on any intent.
 */
public class Audio145953$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio145953 activity;
	
	@Override
	public void onReceive (Context context, Intent intent)
	{
		// Audio cache broadcasts need no handling here.
		Audio145953 currentActivity = this.activity;
	}
}
