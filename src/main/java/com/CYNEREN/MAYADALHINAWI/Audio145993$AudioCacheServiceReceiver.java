package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver type for cache service broadcasts.
 */
public class Audio145993$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio145993 audio;

	@Override
	public void onReceive(Context context, Intent intent) {
		// cache broadcasts need no handling here
	}
}
