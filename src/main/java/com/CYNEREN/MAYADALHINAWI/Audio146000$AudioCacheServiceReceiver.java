package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * onReceive ignores every intent, so this receiver has no effect.
 */
public class Audio146000$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio146000 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling in this activity
	}
}
