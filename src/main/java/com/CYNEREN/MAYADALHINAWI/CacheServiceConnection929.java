/*
 * Binding callback for the cache service: connecting stores the service on the activity, sets
 * hasPlayer and points the service at this activity's cache file; disconnecting clears hasPlayer.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection929 implements ServiceConnection {
	final Audio145929 activity;

	CacheServiceConnection929(Audio145929 audio145929) {
		this.activity = audio145929;
	}

	public final void onServiceConnected(final ComponentName className,
			final IBinder service) {
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service)
				.getService();
		activity.hasPlayer = true;

		// Each activity names its own file, so its entries stay apart from those of Audio145921.
		activity.audioCacheService.switchCache("Audio145929_cache.dat");

		Audio145929.class.getName();
	}

	public final void onServiceDisconnected(final ComponentName className) {
		// Only the flag is cleared; audioCacheService keeps its last reference.
		activity.hasPlayer = false;

		Audio145929.class.getName();
	}
}
