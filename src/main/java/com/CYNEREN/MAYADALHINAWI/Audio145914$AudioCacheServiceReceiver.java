package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives audio cache broadcasts; none of them trigger any action.
 */
public class Audio145914$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio145914 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Nothing to do
	}
}
