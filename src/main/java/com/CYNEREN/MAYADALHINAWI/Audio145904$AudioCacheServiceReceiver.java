package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the {@link AudioCacheService}.
 * 
 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
 */
public class Audio145904$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio145904 activity;

	@Override
	public void onReceive(final Context context, final Intent broadcast) {
		final Audio145904 current = this.activity;
		// The broadcast contents are ignored here; no list, seek bar or text changes when the
		// cache reports.
		Audio145904.tracksCacheChanges();
	}
}
