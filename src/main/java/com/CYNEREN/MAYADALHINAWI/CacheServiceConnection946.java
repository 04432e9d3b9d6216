/*
 * Tracks the activity's binding to the audio cache service: it stores the service and points it at
 * this activity's cache file when the connection arrives.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection946 implements ServiceConnection {
        final Audio145946 activity;

        CacheServiceConnection946(Audio145946 audio) {
            this.activity = audio;
        }

        @Override
        public final void onServiceConnected(ComponentName className,
                                             IBinder binder) {
            activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder)
                    .getService();
            // cacheServiceBound is set on connect and cleared on disconnect.
            activity.cacheServiceBound = true;
            // The switch happens on every connect, including a reconnect after the service was
            // lost.
            activity.audioCacheService.switchCache("Audio145946_cache.dat");
            Audio145946 audio = activity;
            Audio145946.class.getName();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            activity.cacheServiceBound = false;
            Audio145946 audio = activity;
            Audio145946.class.getName();
        }
    }
