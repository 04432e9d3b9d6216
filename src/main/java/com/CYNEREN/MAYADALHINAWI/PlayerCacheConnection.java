/*
 * Binds Audio146006 to the audio cache service. On connect it stores the service, raises
 * cacheAvailable and switches the service to this screen's cache file. On disconnect it lowers
 * cacheAvailable and clears the activity's cache state.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerCacheConnection implements ServiceConnection {
    final Audio146006 activity;

    PlayerCacheConnection(Audio146006 audio146006) { activity = audio146006; }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        activity.audioCacheService = (AudioCacheService) binder.getService();
        activity.cacheAvailable = true;
        // Audio146006 uses its own cache file name, which differs from the one Audio146005
        // switches to.
        activity.audioCacheService.switchCache("Audio146006_cache.dat");
        Audio146006.class.getName();
    }

    /**
     * Only cacheAvailable is cleared; audioCacheService keeps its last reference.
     */
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheAvailable = false;
        // The activity's cache state is cleared only after the flag has been lowered.
        Audio146006.clearCacheState(activity);
        Audio146006.class.getName();
    }
}
