/*
 * Binds an Audio146015 screen to its AudioCacheService. Connecting stores the service, sets
 * isBound and switches the service to Audio146015_cache.dat; disconnecting clears isBound before
 * calling onCacheDisconnected.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltCacheServiceConnection implements ServiceConnection {
    final Audio146015 screen;

    AltCacheServiceConnection(Audio146015 screen) {
        this.screen = screen;
    }

    public final void onServiceConnected(ComponentName componentName, IBinder serviceBinder) {
        // The binder must be a ServiceBinder; any other IBinder makes this cast throw
        // ClassCastException.
        ServiceBinder binder = (ServiceBinder) serviceBinder;
        screen.audioCacheService = (AudioCacheService) binder.getService();
        screen.isBound = true;

        screen.audioCacheService.switchCache("Audio146015_cache.dat");
        Audio146015.class.getName();
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        screen.isBound = false;
        Audio146015.onCacheDisconnected(screen);
        Audio146015.class.getName();
    }
}
