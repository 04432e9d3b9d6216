/*
 * Stores the cache service from the binder, flags a pending play and switches to this screen's own
 * cache file on connect. On disconnect it clears that flag and calls the activity's
 * disconnectCache.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio145910CacheConnection implements ServiceConnection {
	final Audio145910 activity;

	Audio145910CacheConnection(Audio145910 audio145910activity2) {
		activity = audio145910activity2;
	}

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder)
    {
        // The binder must be a ServiceBinder over an AudioCacheService, or this cast throws
        // ClassCastException.
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)iBinder).getService();
        activity.pendingPlay = true;
        activity.audioCacheService.switchCache("Audio145910_cache.dat");
        String tag = Audio145910.class.getName();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName)
    {
        activity.pendingPlay = false;
        activity.disconnectCache();
        String tag = Audio145910.class.getName();
    }
}
