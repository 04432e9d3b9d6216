package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for the AudioCacheService. Switches the service to this screen's cache file
 * on connect.
 */
final class Audio145996$CacheServiceConnection3 implements ServiceConnection {

    final Audio145996 owner;

    Audio145996$CacheServiceConnection3(final Audio145996 owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(final ComponentName name,
            final IBinder binder) {
        owner.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        owner.cacheServiceConnected = true;
        owner.cacheService.switchCache("Audio145996_cache.dat");
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        // cacheService keeps its reference; the cache-state task is stopped.
        owner.cacheServiceConnected = false;
        Audio145996.clearCacheState(owner);
    }
}
