/*
 * On connect, stores the cache service taken from the binder, sets cacheBound and switches the
 * service to this activity's cache file. On disconnect it clears cacheBound and calls
 * clearCacheState.
 */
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
		activity.cacheService = (AudioCacheService) ((ServiceBinder)service).getService();
		activity.cacheBound = true;
		// The connection for Audio145940 uses a different file name, so each activity class has
		// its own file.
		activity.cacheService.switchCache("Audio145943_cache.dat");
		Audio145943.class.getName();
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {		
		activity.cacheBound = false;
		Audio145943.clearCacheState(activity);
		Audio145943.class.getName();
	}
}
