package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the AudioCacheService; no action is taken.
 */
public class Audio145915$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio145915 activity;

	/**
	 * Every broadcast is ignored; the activity field is not read here.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
