/*
 * Stores the bound cache service on the player and marks serviceRunning. It then switches the
 * service to the player's own cache file. On disconnect it clears the flag and has the player
 * reset its cache state through clearCacheState.
 */
package com.CYNEREN.MAYADALHINAWI;

final class CacheServiceConnection6 implements android.content.ServiceConnection {
    final Audio146001 player;

    CacheServiceConnection6(Audio146001 audio) {
        this.player = audio;
    }

    @Override
    public void onServiceConnected(android.content.ComponentName components, android.os.IBinder ibinder) {
        player.cacheService = (AudioCacheService) ((ServiceBinder) ibinder).getService();
        player.serviceRunning = true;
        // The switch comes after the reference is stored, since it is made through that field.
        player.cacheService.switchCache("Audio146001_cache.dat");
        Audio146001.class.getName();
    }

    @Override
    public void onServiceDisconnected(android.content.ComponentName components) {
        player.serviceRunning = false;
        Audio146001.clearCacheState(player);
        Audio146001.class.getName();
    }
}
