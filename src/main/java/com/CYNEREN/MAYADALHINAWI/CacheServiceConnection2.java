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
        audio.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
        audio.cacheActive = true;
        audio.cacheService.loadIndex("Audio145993_cache.dat");
        audio.getResumeIndex();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // cacheService keeps its reference. Views showing cache state are invalidated so they
        // redraw for the lost service.
        audio.cacheActive = false;
        audio.invalidateCachedViews();
        audio.getResumeIndex();
    }
}
