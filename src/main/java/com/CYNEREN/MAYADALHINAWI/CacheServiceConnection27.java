/*
 * Binds the activity to its cache service. On connect it stores the service, sets the bound flag
 * and switches to a cache file named for this activity. On disconnect it clears the flag and the
 * activity's cache state.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection27 implements ServiceConnection {

    CacheServiceConnection27(Audio145953 audio) {
        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        activity.serviceBound = true;
        activity.audioCacheService.switchCache("Audio145953_cache.dat");
        Audio145953.class.getName();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        activity.serviceBound = false;
        Audio145953.clearCacheState(activity);
        Audio145953.class.getName();
    }

    final Audio145953 activity;
}
