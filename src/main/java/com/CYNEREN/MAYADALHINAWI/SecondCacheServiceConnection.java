/*
 * On connect, stores the service in audioCacheService and switches it to the Audio146003_cache.dat
 * file. On disconnect, has the player reset its cache state through clearCacheState.
 */
package com.CYNEREN.MAYADALHINAWI;

/**
 * Follows the cache service connection; cacheServiceBound is true only while it is connected.
 */
final class SecondCacheServiceConnection implements android.content.ServiceConnection {
    final Audio146003 player;

    SecondCacheServiceConnection(Audio146003 audio) {
        this.player = audio;
    }

    @Override
    public void onServiceConnected(android.content.ComponentName components, android.os.IBinder ibinder) {
        // The binder is cast to ServiceBinder, so a binder of any other type throws
        // ClassCastException here.
        player.audioCacheService = (AudioCacheService) ((ServiceBinder) ibinder).getService();
        player.cacheServiceBound = true;
        player.audioCacheService.switchCache("Audio146003_cache.dat");
        Audio146003.class.getName();
    }

    @Override
    public void onServiceDisconnected(android.content.ComponentName components) {
        player.cacheServiceBound = false;
        Audio146003.clearCacheState(player);
        Audio146003.class.getName();
    }
}
