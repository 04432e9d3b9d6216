package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver holding a reference to Audio145980 in activity.
 */
public class Audio145980$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio145980 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio145980 target = this.activity;
		Audio145980.isCacheTraceEnabled();
	}

}
