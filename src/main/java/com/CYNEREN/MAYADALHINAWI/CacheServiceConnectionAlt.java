package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt implements ServiceConnection {

    final Audio145934 activity;

    CacheServiceConnectionAlt(Audio145934 audio) {
        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        var serviceBinder = (ServiceBinder) binder;
        // cacheService must be assigned before switchCache is called. The file name is tied to
        // this activity class.
        activity.cacheService = (AudioCacheService) serviceBinder.getService();
        activity.playbackStarted = true;
        activity.cacheService.switchCache("Audio145934_cache.dat");
        Audio145934.class.getName();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // On disconnect, playbackStarted is cleared and the cache-state task is dropped;
        // cacheService keeps its last reference.
        activity.playbackStarted = false;
        Audio145934.clearCacheState(activity);
        Audio145934.class.getName();
    }
}
