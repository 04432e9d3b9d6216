package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives notifications from the cache service; nothing is done with them.
 */
public class Audio145969$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio145969 activity;

	/**
	 * Every intent is ignored, whatever its action or extras.
	 */
	@Override
	public void onReceive(Context c, Intent intent) {
	}
}
