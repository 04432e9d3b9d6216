/*
 * Binds an Audio146014 screen to its AudioCacheService. Connecting stores the service, sets
 * playbackActive and switches the service to Audio146014_cache.dat; disconnecting clears the flag
 * and calls clearCacheState.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection11 implements ServiceConnection {
    final Audio146014 screen;

    CacheServiceConnection11(Audio146014 screen) {
        this.screen = screen;
    }

    public final void onServiceConnected(ComponentName className, IBinder serviceBinder) {
        ServiceBinder binder = (ServiceBinder) serviceBinder;
        screen.cacheService = (AudioCacheService) binder.getService();
        screen.playbackActive = true;

        // switchCache runs only after cacheService is assigned, and uses a file name different
        // from the one Audio146015 passes.
        screen.cacheService.switchCache("Audio146014_cache.dat");

        Audio146014.class.getName();
    }

    public final void onServiceDisconnected(ComponentName className) {
        // The flag is cleared before clearCacheState runs.
        screen.playbackActive = false;
        Audio146014.clearCacheState(screen);
        Audio146014.class.getName();
    }
}
