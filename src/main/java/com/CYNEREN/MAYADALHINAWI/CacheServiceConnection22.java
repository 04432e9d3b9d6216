/*
 * Tracks the Audio145999 screen's binding to the cache service. On connect, it stores the service,
 * marks it bound and switches to this screen's own cache file. On disconnect, it clears the bound
 * flag and then the screen's cache state through clearCacheState.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection22 implements ServiceConnection
{

    final Audio145999 activity;

    CacheServiceConnection22(Audio145999 audio)
    { activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    { activity.audioCacheService = (AudioCacheService) ((ServiceBinder)binder).getService();
      activity.serviceBound = true;
      // The file name differs from the one the Audio145998 screen uses, so the two screens' cache
      // entries stay apart.
      activity.audioCacheService.switchCache("Audio145999_cache.dat");
    com.CYNEREN.MAYADALHINAWI.Audio145999.class.getName();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
    	activity.serviceBound = false;
    com.CYNEREN.MAYADALHINAWI.Audio145999.clearCacheState(activity);
    com.CYNEREN.MAYADALHINAWI.Audio145999.class.getName();
    }
}
