package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * onReceive ignores every intent and the activity field is never read.
 */
public class Audio145929$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio145929 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
