/*
 * Stores the cache service handed over by the binder, marks a play as pending and switches to this
 * screen's cache file on connect. On disconnect it clears the pending flag and leaves teardown to
 * the activity.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio145909CacheConnection implements ServiceConnection {
	final Audio145909 activity;

	Audio145909CacheConnection(Audio145909 activity) {
		this.activity = activity;
	}

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder)
    {
        // The binder must be a ServiceBinder wrapping an AudioCacheService, or this cast throws
        // ClassCastException.
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)iBinder).getService();
        activity.pendingPlay = true;
        activity.audioCacheService.switchCache("Audio145909_cache.dat");
        String tag = Audio145909.class.getName();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName)
    {
        activity.pendingPlay = false;
        activity.disconnectCache();
        String tag = Audio145909.class.getName();
    }
}
