package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives cache broadcasts; activity is not assigned in this class.
 */
public class Audio146001$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio146001 activity;
	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache service broadcasts need no handling on this screen
	}
}
