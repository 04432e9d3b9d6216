package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for cache broadcasts; onReceive ignores every intent it gets.
 */
public class Audio146003$AudioCacheServiceReceiver
extends BroadcastReceiver
{
	Audio146003 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// cache broadcasts need no handling here
	}

}
