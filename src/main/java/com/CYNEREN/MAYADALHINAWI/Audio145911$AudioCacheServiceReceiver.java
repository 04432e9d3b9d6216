package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Ignores every broadcast it receives. The activity field is not assigned in this class.
 */
public class Audio145911$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio145911 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling in this activity
	}
}
