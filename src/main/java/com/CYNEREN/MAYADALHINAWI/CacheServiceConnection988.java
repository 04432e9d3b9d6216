package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ``ServiceConnection`` adapter for ``AudioCacheService``.
 */

final class CacheServiceConnection988 implements ServiceConnection {

	final Audio145988 activity;
	
	CacheServiceConnection988(Audio145988 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder)service).getService();
		activity.cacheServiceBound = true;
		// Each activity class names its own cache file, so every screen keeps a separate cache.
		activity.audioCacheService.switchCache("Audio145988_cache.dat");
		Audio145988.class.getName();
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {		
		// Clears the flag and cancels the cache-state task.
		activity.cacheServiceBound = false;
		Audio145988.clearCacheState(activity);
		Audio145988.class.getName();
	}
}
