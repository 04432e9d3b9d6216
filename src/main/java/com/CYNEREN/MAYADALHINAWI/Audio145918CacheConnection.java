package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Cache service connection — points the service at this activity's cache file. */
final class Audio145918CacheConnection implements ServiceConnection
{
    Audio145918CacheConnection(Audio145918 audio)
    {
        this.audio = audio;
    }

    /**
     * Keeps the service reference and switches the shared cache service to the file named for this
     * activity.
     */
    @Override
    public final void onServiceConnected(ComponentName classname, IBinder service)
    {
        audio.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
        audio.serviceBound = true;

        // Switch the service to this activity's cache file
        audio.cacheService.switchCache("Audio145918_cache.dat");

        Audio145918.class.getName();
    }

    /**
     * Clears serviceBound and the activity's cache state; cacheService itself stays set.
     */
    @Override
    public final void onServiceDisconnected(ComponentName classname)
    {
        audio.serviceBound = false;
        Audio145918.clearCacheState(audio);
        Audio145918.class.getName();
    }

    final Audio145918 audio;
}
