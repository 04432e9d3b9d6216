/*
 * Binds the owner activity to the cache service: on connect it stores the service, marks it bound
 * and switches to the activity's own cache file; on disconnect it clears the bound flag and resets
 * the owner's cache state.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection13
implements ServiceConnection {
    final Audio145911 owner;

    CacheServiceConnection13(Audio145911 audio145911) {
        this.owner = audio145911;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder serviceBinder) {
        this.owner.cacheService = (AudioCacheService)((ServiceBinder)serviceBinder).getService();
        this.owner.serviceBound = true;
        this.owner.cacheService.switchCache("Audio145911_cache.dat");
        Audio145911.class.getName();
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        this.owner.serviceBound = false;
        Audio145911.resetCacheState(this.owner);
        Audio145911.class.getName();
    }
}
