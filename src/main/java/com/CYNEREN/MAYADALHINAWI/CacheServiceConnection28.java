package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * pendingAutoplay is set before the cache file is switched and is cleared on disconnect, which
 * also cancels the cache-state task. This activity always uses Audio145955_cache.dat.
 */
final class CacheServiceConnection28 implements ServiceConnection {
    final Audio145955 activity;

    CacheServiceConnection28(Audio145955 audio145955) {
        this.activity = audio145955;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.activity.pendingAutoplay = true;
        this.activity.cacheService.switchCache("Audio145955_cache.dat");
        Audio145955.class.getName();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.pendingAutoplay = false;
        Audio145955.clearCacheState(this.activity);
        Audio145955.class.getName();
    }
}
