/*
 * Handles the binding to AudioCacheService for Audio145912. On connect it stores the service, sets
 * cacheBound and switches the service to this screen's cache file. On disconnect it clears the
 * flag and calls clearCacheState.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection14 implements ServiceConnection {

    final Audio145912 player;                    // Parent audio player

    // Store reference
    CacheServiceConnection14(Audio145912 player) {
        this.player = player;
    }

    // Initialize cache
    @Override
    public void onServiceConnected(ComponentName cn, IBinder service) {
        // Obtain service reference
        player.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        player.cacheBound = true;

        // Switch to this screen's cache file
        String cacheFileName = "Audio145912_cache.dat";
        // This call goes through player.cacheService, so the field has to be assigned before it.
        player.cacheService.switchCache(cacheFileName);

        Audio145912.class.getName();
    }

    // Clean up
    @Override
    public void onServiceDisconnected(ComponentName cn) {
        player.cacheBound = false;
        player.clearCacheState();

        Audio145912.class.getName();
    }
}
