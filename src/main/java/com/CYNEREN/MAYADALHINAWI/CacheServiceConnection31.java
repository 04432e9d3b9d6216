package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and selects this screen's cache file.
 */
final class CacheServiceConnection31 implements ServiceConnection {

    final Audio145968 audio;

    CacheServiceConnection31(Audio145968 audio1) {
        audio = audio1;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname,
					 IBinder ibinder) {
	audio.cacheService = (AudioCacheService) ((ServiceBinder) ibinder).getService();
	audio.bound = true;
	// The cache is switched only after the bound flag is set.
	audio.cacheService
		.switchCache("Audio145968_cache.dat");
	Audio145968.access$4800();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        audio.bound = false;
	// Clears bound before access$7800 runs, so that call sees the service as gone.
	Audio145968.access$7800(audio);
	Audio145968.access$4800();
    }
}
