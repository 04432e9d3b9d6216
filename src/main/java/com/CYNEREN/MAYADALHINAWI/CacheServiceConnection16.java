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
        audio.mAudioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        audio.mCacheServiceBound = true;
        // Switch the service to this activity's cache file
        audio.mAudioCacheService.switchCache("Audio145917_cache.dat");
        Audio145917.class.getName();
    }

    /**
     * Clears mCacheServiceBound and the activity's cache state; mAudioCacheService itself stays set.
     */
    @Override
    public final void onServiceDisconnected(ComponentName classname)
    {
        audio.mCacheServiceBound = false;
        Audio145917.clearCacheState(audio);
        Audio145917.class.getName();
    }

    final Audio145917 audio;
}
