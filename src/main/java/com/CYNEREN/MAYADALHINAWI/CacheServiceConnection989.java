package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio145989 to the audio cache service and switches the cache to the screen's own file.
 */
final class CacheServiceConnection989 implements ServiceConnection {
    final Audio145989 activity;

    CacheServiceConnection989(Audio145989 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder, or this cast throws.
        activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        // Cache entries come from a file named after this class, so each activity keeps its own
        // cache file.
        activity.cacheService.switchCache("Audio145989_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // On disconnect the cache-state task is dropped, but cacheService still holds its reference.
        Audio145989.clearCacheState(activity);
    }
}
