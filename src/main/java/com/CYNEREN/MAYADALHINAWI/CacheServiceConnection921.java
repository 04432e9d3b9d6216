/*
 * Binding callback for the cache service: connecting stores the service on the activity, sets
 * hasPlayer and points the service at this activity's cache file; disconnecting clears hasPlayer
 * and calls handleCacheDisconnect.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection921 implements ServiceConnection {
	final Audio145921 activity;

	CacheServiceConnection921(Audio145921 audio145921) {
		this.activity = audio145921;
	}

	public final void onServiceConnected(final ComponentName className,
			final IBinder service) {
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service)
				.getService();
		activity.hasPlayer = true;

		// Each activity names its own file, so its entries stay apart from those of Audio145929.
		activity.audioCacheService.switchCache("Audio145921_cache.dat");

		Audio145921.class.getName();
	}

	public final void onServiceDisconnected(final ComponentName className) {
		activity.hasPlayer = false;
		activity.handleCacheDisconnect();

		Audio145921.class.getName();
	}
}
