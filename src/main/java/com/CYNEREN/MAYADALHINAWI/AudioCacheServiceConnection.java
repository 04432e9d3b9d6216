/*
 * Connects the Audio145904 screen to the cache service. On connect it stores the service, sets
 * playerBound and switches the service to this screen's own cache file. On disconnect it clears
 * the flag and the screen's cache state.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection
    implements ServiceConnection
{

    final Audio145904 audio;

    AudioCacheServiceConnection(Audio145904 audio1)
    {
        audio = audio1;
    }

    @Override
    public void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        audio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        audio.playerBound = true;
        // switchCache is called through the field stored two lines above, so the assignment must
        // come first.
        audio.audioCacheService.switchCache("Audio145904_cache.dat");
        Audio145904.class.getName();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentname)
    {
        audio.playerBound = false;
        Audio145904.clearCacheState(audio);
        Audio145904.class.getName();
    }
}
