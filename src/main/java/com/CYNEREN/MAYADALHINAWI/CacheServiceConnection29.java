package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the cache service for Audio145957. The activity's audioCacheBound flag is true
 * only while the service is bound.
 */
final class CacheServiceConnection29 implements ServiceConnection {
    final Audio145957 activity;

    CacheServiceConnection29(Audio145957 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.activity.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        this.activity.audioCacheBound = true;
        // Each screen selects its own cache file, so entries stay separate from Audio145965's
        // cache.
        this.activity.audioCacheService.switchCache("Audio145957_cache.dat");
        Audio145957.class.getName();
    }

    public final void onServiceDisconnected(ComponentName name) {
        this.activity.audioCacheBound = false;
        Audio145957.resetCacheState(this.activity);
        Audio145957.class.getName();
    }
}
