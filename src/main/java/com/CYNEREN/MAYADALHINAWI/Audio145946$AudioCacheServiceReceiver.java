package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Listens for Intents from the audio cache service. */
public class Audio145946$AudioCacheServiceReceiver extends BroadcastReceiver {

	/** The audio activity. */
	Audio145946 audio145946;
	
	/**
	 * Broadcasts reaching this receiver are ignored.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}
	
}
