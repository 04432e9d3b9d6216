/*
 * Binds Audio145968 to the cache service. On connect it stores the service, sets earlyBound and
 * switches to that screen's own cache file. On disconnect it clears earlyBound and the screen's
 * cache state.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection31 implements ServiceConnection {

    final Audio145968 audio;

    CacheServiceConnection31(Audio145968 audio1) {
        audio = audio1;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname,
					 IBinder ibinder) {
	// The binder must be a ServiceBinder that returns an AudioCacheService, or the casts throw.
	audio.cacheService = (AudioCacheService) ((ServiceBinder) ibinder).getService();
	audio.earlyBound = true;
	audio.cacheService
		.switchCache("Audio145968_cache.dat");
	String tag = Audio145968.class.getName();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        audio.earlyBound = false;
	// Clears bound before clearCacheState runs, so that call sees the service as gone.
	Audio145968.clearCacheState(audio);
	String tag = Audio145968.class.getName();
    }
}
