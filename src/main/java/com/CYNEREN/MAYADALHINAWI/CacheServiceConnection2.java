package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Service connection object for the audio cache service. */
final class CacheServiceConnection2 implements ServiceConnection
{
    final Audio145993 audio;

    CacheServiceConnection2(Audio145993 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name,
                                         IBinder service)
    {
        // The binder must be a ServiceBinder. The stored cache index is loaded as soon as the
        // service is available.
        audio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        audio.cacheActive = true;
        audio.audioCacheService.switchCache("Audio145993_cache.dat");
        Audio145993.class.getName();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // audioCacheService keeps its reference. The cache-state task is cancelled, since its
        // service is gone.
        audio.cacheActive = false;
        audio.clearCacheState();
        Audio145993.class.getName();
    }
}
