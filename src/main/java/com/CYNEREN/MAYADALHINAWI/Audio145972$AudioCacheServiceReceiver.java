package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reads the activity field and calls cacheFlag, which always returns false; no state changes.
 */
public class Audio145972$AudioCacheServiceReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		Audio145972 audio = activity;
		Audio145972.cacheFlag();
	}

	Audio145972 activity;

	public Audio145972$AudioCacheServiceReceiver() {
	}
}
