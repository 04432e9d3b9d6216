package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Cache service connection — points the service at this activity's cache file. */
final class CacheServiceConnection16 implements ServiceConnection
{
    CacheServiceConnection16(Audio145917 audio)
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
        audio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        audio.bound = true;
        // Switch the service to this activity's cache file
        audio.audioCacheService.switchCache("Audio145917_cache.dat");
        Audio145917.getSavedPosition();
    }

    /**
     * Clears bound and the activity's cache state; audioCacheService itself stays set.
     */
    @Override
    public final void onServiceDisconnected(ComponentName classname)
    {
        audio.bound = false;
        Audio145917.clearCacheState(audio);
        Audio145917.getSavedPosition();
    }

    final Audio145917 audio;
}
