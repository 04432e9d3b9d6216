package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection18 implements ServiceConnection {

    final Audio145930 activity;

    CacheServiceConnection18(Audio145930 audio) {
        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        var serviceBinder = (ServiceBinder) binder;
        // cacheService must be assigned before switchCache is called. The file name is tied to
        // this activity class.
        activity.cacheService = (AudioCacheService) serviceBinder.getService();
        activity.cacheServiceBound = true;
        activity.cacheService.switchCache("Audio145930_cache.dat");
        Audio145930.class.getName();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // On disconnect, cacheServiceBound is cleared and the cache-state task is dropped;
        // cacheService keeps its last reference.
        activity.cacheServiceBound = false;
        Audio145930.clearCacheState(activity);
        Audio145930.class.getName();
    }
}
