package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio145908 to the audio cache service and switches the cache to the screen's own file.
 */
final class CacheServiceConnection908 implements ServiceConnection {

    final Audio145908 activity;

    CacheServiceConnection908(Audio145908 audio) {
        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        var serviceBinder = (ServiceBinder) binder;
        // audioCacheService must be assigned before switchCache is called. The file name is tied to
        // this activity class.
        activity.audioCacheService = (AudioCacheService) serviceBinder.getService();
        activity.serviceBound = true;
        activity.audioCacheService.switchCache("Audio145908_cache.dat");
        Audio145908.class.getName();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // On disconnect, serviceBound is cleared and the activity releases its cache service
        // reference.
        activity.serviceBound = false;
        activity.audioCacheService = null;
        Audio145908.class.getName();
    }
}
