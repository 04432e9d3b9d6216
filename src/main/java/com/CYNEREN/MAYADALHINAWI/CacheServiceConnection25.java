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
        // The cache is loaded from a fixed file name as soon as the service is bound.
        audio.audioCacheService.load("Audio145951_cache.dat");
        Audio145951 owner = audio;
        String tag = Audio145951.access$4800();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // On disconnect, audioCacheService keeps its reference. Only the flag and access$7800
        // record the loss.
        audio.serviceBound = false;
        Audio145951.access$7800(audio);
        Audio145951 owner = audio;
        String tag = Audio145951.access$4800();
    }

    final Audio145951 audio;
}
