package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * onReceive only copies the activity field into a local and changes nothing.
 */
public class Audio145910$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio145910 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio145910 runningActivity = activity;
	}
}
