package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver tied to an Audio145906 activity through its activity field.
 */
public class Audio145906$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio145906 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
