/*
 * Stores the cache service on Audio145980 when it connects, sets pendingSwitch and asks the
 * service to switch to this screen's cache file.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection33 implements ServiceConnection {
    final Audio145980 owner;

    CacheServiceConnection33(Audio145980 audio) {
        this.owner = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.owner.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        // pendingSwitch is set before switchCache is called, so the flag is already true while the
        // switch runs.
        this.owner.pendingSwitch = true;
        this.owner.cacheService.switchCache("Audio145980_cache.dat");
        Audio145980.class.getName();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; cacheService keeps its last reference.
        this.owner.pendingSwitch = false;
        Audio145980.class.getName();
    }
}
