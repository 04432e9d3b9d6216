package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receiver whose onReceive() method does nothing.

public class Audio145943$AudioCacheServiceReceiver extends BroadcastReceiver {

	/**
	 * No constructor here assigns this; onReceive only reads it.
	 */
	Audio145943 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio145943 audio = activity;
	}

}
