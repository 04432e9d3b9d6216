/*
 * Connects the Audio145905 screen to the cache service. On connect it stores the service, sets
 * initialized and switches to a cache file distinct from the one Audio145904 uses. On disconnect
 * it clears initialized and the screen's cache state.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondAudioCacheServiceConnection
    implements ServiceConnection
{

    final Audio145905 audio;

    SecondAudioCacheServiceConnection(Audio145905 audio1)
    {
        audio = audio1;
    }

    @Override
    public void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        audio.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        audio.initialized = true;
        // switchCache goes through the field stored just above, so the order of these lines
        // matters.
        audio.cacheService.switchCache("Audio145905_cache.dat");
        String tag = Audio145905.class.getName();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentname)
    {
        audio.initialized = false;
        Audio145905.clearCacheState(audio);
        String tag = Audio145905.class.getName();
    }
}
