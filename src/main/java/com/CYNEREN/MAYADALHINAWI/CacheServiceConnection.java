/*
 * Links the activity to the cache service. On connect it stores the service, sets cacheBound and
 * switches the service to this activity's own cache file, Audio145989_cache.dat. On disconnect it
 * clears cacheBound and calls clearCacheState on the activity.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final Audio145989 activity;

    CacheServiceConnection(Audio145989 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.cacheBound = true;
        activity.cacheService.switchCache("Audio145989_cache.dat");
        Audio145989.class.getName();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheBound = false;
        Audio145989.clearCacheState(activity);
        Audio145989.class.getName();
    }
}
