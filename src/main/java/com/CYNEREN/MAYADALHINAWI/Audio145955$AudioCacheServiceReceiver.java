package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * onReceive reads no extras and changes no state.
 */
public class Audio145955$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio145955 audio;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio145955 audio = this.audio;
		Audio145955.isCacheTrackingEnabled();
	}

}
