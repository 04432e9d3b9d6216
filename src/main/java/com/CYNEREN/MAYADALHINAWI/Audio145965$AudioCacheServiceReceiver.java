package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives audio cache service broadcasts; none of them need handling here.
public class Audio145965$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio145965 activity;
	
	/**
	 * Every broadcast is ignored, so registering this receiver changes nothing.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
