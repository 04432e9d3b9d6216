/*
 * On connect, stores the cache service taken from the binder, sets cacheServiceBound and points
 * the service at this activity's own cache file. Disconnect undoes the flag and calls
 * clearCacheState.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ``ServiceConnection`` adapter for ``AudioCacheService``.
 */

final class CacheServiceConnection21 implements ServiceConnection {

	final Audio145940 activity;
	
	CacheServiceConnection21(Audio145940 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder)service).getService();
		activity.cacheServiceBound = true;
		// The file name is fixed per activity class; the connection for Audio145943 switches to a
		// different file.
		activity.audioCacheService.switchCache("Audio145940_cache.dat");
		Audio145940.class.getName();
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {		
		// Clears the flag and cancels the cache-state task.
		activity.cacheServiceBound = false;
		Audio145940.clearCacheState(activity);
		Audio145940.class.getName();
	}
}
