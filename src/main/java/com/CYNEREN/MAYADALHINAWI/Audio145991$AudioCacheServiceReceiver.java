package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that reaches one list activity through its activity field.
 */
public class Audio145991$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio145991 activity;
	
	public void onReceive(Context context, Intent intent) {
		Audio145991 owner = activity;
	}
}
