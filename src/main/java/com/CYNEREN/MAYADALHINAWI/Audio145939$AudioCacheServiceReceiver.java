package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Ignores every broadcast. Its only call reads a constant logging flag.
 */
public class Audio145939$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio145939 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio145939.isCacheLogged();
	}
}
