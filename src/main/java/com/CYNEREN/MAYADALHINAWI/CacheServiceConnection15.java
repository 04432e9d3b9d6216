/*
 * Connection to the cache service for Audio145915. On connect it stores the service, sets
 * cacheBound and points the service at this activity's own cache file. On disconnect it clears
 * cacheBound and the activity's cache state.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection15 implements ServiceConnection {
    final Audio145915 audio;

    CacheServiceConnection15(Audio145915 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder; any other binder makes this cast throw.
        this.audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.audio.cacheBound = true;
        this.audio.cacheService.switchCache("Audio145915_cache.dat");
        String tag = Audio145915.class.getName();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.audio.cacheBound = false;
        Audio145915.clearCacheState(this.audio);
        String tag = Audio145915.class.getName();
    }
}
