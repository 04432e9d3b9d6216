package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the audio cache service.
 */
public class Audio145908$AudioCacheServiceReceiver extends BroadcastReceiver {
  Audio145908 activity;

	/**
	 * Every cache broadcast is ignored; the activity field is left unused here.
	 */
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Cache updates need no handling here.
  }
}
