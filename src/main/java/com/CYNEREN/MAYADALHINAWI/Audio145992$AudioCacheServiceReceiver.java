package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds a field for the activity, and its onReceive ignores every intent.
 */
public class Audio145992$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio145992 audio;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
