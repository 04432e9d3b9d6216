package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio145992 to the audio cache service and switches the cache to the screen's own file.
 */
final class StatusServiceConnection implements ServiceConnection
{
    final Audio145992 audio;

    StatusServiceConnection(Audio145992 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        audio.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        audio.cacheService.switchCache("Audio145992_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        Audio145992.clearCacheState(audio);
    }
}
