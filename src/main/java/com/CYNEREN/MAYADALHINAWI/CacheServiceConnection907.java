package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio145907 to the audio cache service and switches the cache to the screen's own file.
 */
final class CacheServiceConnection907 implements ServiceConnection {

	final Audio145907 activity;

	CacheServiceConnection907(Audio145907 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		activity.cacheBound = true;
		activity.audioCacheService.switchCache("Audio145907_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared and the cache-state task stopped; audioCacheService keeps its
		// last reference.
		activity.cacheBound = false;
		Audio145907.clearCacheState(activity);
	}
}
