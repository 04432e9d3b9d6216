/*
 * Binds the activity to its cache service. On connect it stores the service, marks it active and
 * switches to a cache file named for this activity. On disconnect it clears the active flag and
 * the activity's cache state.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AlternateCacheServiceConnection implements ServiceConnection {

    AlternateCacheServiceConnection(Audio145954 audio) {
        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        activity.serviceActive = true;
        activity.audioCacheService.switchCache("Audio145954_cache.dat");
        Audio145954.class.getName();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        activity.serviceActive = false;
        Audio145954.clearCacheState(activity);
        Audio145954.class.getName();
    }

    final Audio145954 activity;
}
