package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final Audio145990 activity;

    CacheServiceConnection(Audio145990 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder, or this cast throws.
        activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.cacheBound = true;
        // Cache entries come from a file named after this class, so each activity keeps its own
        // cache file.
        activity.cacheService.load("Audio145990_cache.dat");
        Audio145990.getCurrentIndex();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // On disconnect the cache state is cleared, but cacheService still holds its reference.
        activity.cacheBound = false;
        Audio145990.clearCacheState(activity);
        Audio145990.getCurrentIndex();
    }
}
