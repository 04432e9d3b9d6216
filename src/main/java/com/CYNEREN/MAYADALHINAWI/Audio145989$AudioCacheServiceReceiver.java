package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives audio cache broadcasts but takes no action on any of them.
 */
public class Audio145989$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio145989 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts are not acted on.
		Audio145989 audio = activity;
	}
}
