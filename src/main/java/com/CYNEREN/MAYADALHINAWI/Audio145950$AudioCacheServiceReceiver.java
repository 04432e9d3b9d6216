package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Accepts cache broadcasts and ignores all of them.
 */
public class Audio145950$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio145950 audio;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling here.
	}
}
