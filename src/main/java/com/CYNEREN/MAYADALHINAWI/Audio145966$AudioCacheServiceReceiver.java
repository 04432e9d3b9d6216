package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver whose onReceive ignores every intent it gets.
 */
public class Audio145966$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio145966 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
