/*
 * Tracks the Audio145998 screen's binding to the cache service. On connect, it keeps the service,
 * sets serviceBound and switches the service to this screen's cache file. On disconnect, it resets
 * serviceBound and clears the screen's cache state with clearCacheState.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection {

    final Audio145998 activity;

    CacheServiceConnection5(Audio145998 audio)
    { activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder)binder).getService();
        activity.serviceBound = true;
        // This name differs from the Audio145999 screen's file, keeping each screen's cached
        // entries separate.
        activity.audioCacheService.switchCache("Audio145998_cache.dat");
        com.CYNEREN.MAYADALHINAWI.Audio145998.class.getName();
        
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
    	activity.serviceBound = false;
        com.CYNEREN.MAYADALHINAWI.Audio145998.clearCacheState(activity);
        com.CYNEREN.MAYADALHINAWI.Audio145998.class.getName();
    }
}
