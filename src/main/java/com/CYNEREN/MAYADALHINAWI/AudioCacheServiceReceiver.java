package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Every broadcast this receiver gets leaves the screen unchanged.
 */
public class AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio146014 screen;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling on this screen.
	}
}
