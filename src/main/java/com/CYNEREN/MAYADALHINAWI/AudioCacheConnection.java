package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio145995 to the audio cache service and switches the cache to the screen's own file.
 */
final class AudioCacheConnection implements ServiceConnection
{
    final Audio145995 audio;

    AudioCacheConnection(Audio145995 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        audio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        audio.cacheActive = true;
        audio.cacheService.switchCache("Audio145995_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // Only the flag is cleared; cacheService keeps its last reference.
        audio.cacheActive = false;
    }
}
