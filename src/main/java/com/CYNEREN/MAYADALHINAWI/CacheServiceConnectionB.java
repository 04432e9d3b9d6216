package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the cache service for Audio145965. The cacheServiceBound field is set on connect
 * and cleared on disconnect, so it follows the binding.
 */
final class CacheServiceConnectionB
implements ServiceConnection {
    final Audio145965 activity;

    CacheServiceConnectionB(Audio145965 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.activity.audioCacheService = (AudioCacheService)((ServiceBinder)iBinder).getService();
        this.activity.cacheServiceBound = true;
        // Uses its own cache file, separate from Audio145957's.
        this.activity.audioCacheService.switchCache("Audio145965_cache.dat");
        Audio145965.class.getName();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.activity.cacheServiceBound = false;
        Audio145965.clearCacheState(this.activity);
        Audio145965.class.getName();
    }
}
