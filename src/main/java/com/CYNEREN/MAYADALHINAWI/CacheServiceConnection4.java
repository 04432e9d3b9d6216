/*
 * Takes the cache service from its binder, records it and the bound flag on the owning screen, and
 * points it at this screen's cache file. On disconnection it clears the flag and the owner's cache
 * state.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection listener for the cache service.
 */
final class CacheServiceConnection4 implements ServiceConnection {

    final Audio145997 owner;

    CacheServiceConnection4(final Audio145997 owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(final ComponentName name,
            final IBinder binder) {
        final ServiceBinder sb = (ServiceBinder) binder;
        owner.cacheService = (AudioCacheService) sb.getService();
        owner.cacheBound = true;

        // Switching right after binding means cache lookups made through this connection use this
        // screen's own cache file.
        owner.cacheService.switchCache("Audio145997_cache.dat");

        Audio145997.class.getName();
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        owner.cacheBound = false;

        Audio145997.clearCacheState(owner);

        Audio145997.class.getName();
    }
}
