package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ``ServiceConnection`` adapter for ``AudioCacheService``.
 */

final class CacheServiceConnection987 implements ServiceConnection {

	final Audio145987 activity;
	
	CacheServiceConnection987(Audio145987 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder)service).getService();
		activity.cacheServiceBound = true;
		// Each activity class names its own cache file, so every screen keeps a separate cache.
		activity.audioCacheService.switchCache("Audio145987_cache.dat");
		Audio145987.class.getName();
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {		
		// Clears the flag and cancels the cache-state task.
		activity.cacheServiceBound = false;
		Audio145987.clearCacheState(activity);
		Audio145987.class.getName();
	}
}
