/*
 * Binds the activity to its cache service. On connect it stores the service, sets
 * hasPendingPlayback and switches the service to the activity's own cache file. On disconnect it
 * clears the flag and the activity's cache state through clearCacheState.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7 implements ServiceConnection {
    final Audio146004 audio;

    CacheServiceConnection7(Audio146004 param1) {
        audio = param1;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        audio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        audio.hasPendingPlayback = true;
        audio.audioCacheService.switchCache("Audio146004_cache.dat");
        Audio146004.class.getName();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.hasPendingPlayback = false;
        Audio146004.clearCacheState(audio);
        Audio146004.class.getName();
    }
}
