/*
 * Tracks the activity's binding to AudioCacheService. On connect it stores the service taken from
 * the binder, sets cacheBound and switches the service to the "Audio145920_cache.dat" cache. On
 * disconnect it clears cacheBound and then calls clearCacheState.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection17 implements ServiceConnection {
    final Audio145920 activity;

    CacheServiceConnection17(Audio145920 audio145920) {
        this.activity = audio145920;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be a ServiceBinder, since any other type throws ClassCastException here.
        // switchCache below relies on this field being assigned first.
        this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.activity.cacheBound = true;
        this.activity.audioCacheService.switchCache("Audio145920_cache.dat");
        Audio145920 audio145920 = this.activity;
        Audio145920.class.getName();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // cacheBound is cleared before clearCacheState runs on disconnect.
        this.activity.cacheBound = false;
        Audio145920.clearCacheState(this.activity);
        Audio145920 audio145920 = this.activity;
        Audio145920.class.getName();
    }
}
