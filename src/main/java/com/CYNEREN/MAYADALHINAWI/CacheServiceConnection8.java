/*
 * Binds Audio146005 to the audio cache service. On connect it stores the service, sets
 * refreshPending and switches the service to this screen's own cache file. On disconnect it clears
 * refreshPending and the activity's cache state.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection8 implements ServiceConnection {
    final Audio146005 activity;

    CacheServiceConnection8(Audio146005 audio146005) { activity = audio146005; }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        activity.audioCacheService = (AudioCacheService) binder.getService();
        activity.refreshPending = true;
        // The service reference is stored before switchCache runs, so the activity already holds
        // it when the cache file changes.
        activity.audioCacheService.switchCache("Audio146005_cache.dat");
        Audio146005.class.getName();
    }

    public final void onServiceDisconnected(ComponentName name) {
        activity.refreshPending = false;
        Audio146005.clearCacheState(activity);
        Audio146005.class.getName();
    }
}
