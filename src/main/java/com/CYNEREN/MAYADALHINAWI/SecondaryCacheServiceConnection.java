/*
 * Holds the activity's cache service link. On connect it stores the service, sets pendingStart and
 * switches the service to the activity's own cache file, Audio145991_cache.dat. On disconnect it
 * only clears pendingStart.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondaryCacheServiceConnection implements ServiceConnection {
    final Audio145991 activity;

    SecondaryCacheServiceConnection(Audio145991 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.pendingStart = true;
        activity.audioCacheService.switchCache("Audio145991_cache.dat");
        Audio145991.class.getName();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only pendingStart drops; audioCacheService still holds its reference.
        activity.pendingStart = false;
        Audio145991.class.getName();
    }
}
