/*
 * Tracks Audio145951's binding to the cache service: on connect it stores the AudioCacheService
 * taken from the binder and switches its cache file. serviceBound is the same field
 * PlaybackServiceConnection9 writes, so either connection can flip it.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection25 implements ServiceConnection {

    CacheServiceConnection25(Audio145951 audio145951) {
        audio = audio145951;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder serviceBinder) {
        audio.audioCacheService =
            (AudioCacheService)((ServiceBinder)serviceBinder).getService();
        audio.serviceBound = true;
        // The cache file is switched only after audioCacheService is assigned, because the call
        // goes through that field.
        audio.audioCacheService.switchCache("Audio145951_cache.dat");
        Audio145951 owner = audio;
        String tag = Audio145951.class.getName();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // On disconnect, audioCacheService keeps its reference. Only the flag and clearCacheState
        // record the loss.
        audio.serviceBound = false;
        Audio145951.clearCacheState(audio);
        Audio145951 owner = audio;
        String tag = Audio145951.class.getName();
    }

    final Audio145951 audio;
}
