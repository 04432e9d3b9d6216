package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ``ServiceConnection`` adapter for ``AudioCacheService``.
 */

final class CacheServiceConnection24 implements ServiceConnection {

	final Audio145943 activity;
	
	CacheServiceConnection24(Audio145943 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder)service).getService();
		activity.hasPlaylistTask = true;
		// Each activity class names its own cache file, so Audio145943 and Audio145940 keep
		// separate caches.
		activity.audioCacheService.switchCache("Audio145943_cache.dat");
		Audio145943.syncState();
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {		
		// Clears the flag and stops cache updates before resyncing state.
		activity.hasPlaylistTask = false;
		Audio145943.stopCacheUpdates(activity);
		Audio145943.syncState();
	}
}
