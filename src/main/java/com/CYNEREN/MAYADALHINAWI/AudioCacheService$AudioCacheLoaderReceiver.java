/*
 * Applies the outcome broadcasts of a cache load to the owning AudioCacheService's shared fields.
 * Each of the three actions is acted on only when its FILENAME extra equals
 * service.loadingFileName, so results for a load that is no longer the current one are ignored. A
 * successful load swaps in the parceled AudioCacheMap, attaches a listener, announces it and then
 * clears the loading state, while cancel and error only announce and clear.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(final AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.CYNEREN.MAYADALHINAWI.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            final String fileName = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.FILENAME");
            // Once loadingFileName is reset to "" below, a repeated broadcast for the same file no
            // longer matches and is dropped.
            if (fileName != null && fileName.equals(this.service.loadingFileName)) {
                this.service.currentFileName = fileName;
                this.service.cache = (AudioCacheMap) intent.getParcelableExtra("com.CYNEREN.MAYADALHINAWI.extra.AUDIO_CACHE");
                if (fileName.equals(this.service.pendingFileName)) {
                    this.service.pendingFileName = "";
                }
                // The listener set in onCreate belongs to the previous map object, so the
                // replacement map gets its own listener here.
                this.service.cache.setListener(new CacheLoadCallback(this));
                this.service.broadcastLoaded(fileName);
                this.service.loading = false;
                this.service.loadingFileName = "";
            }
        }
        else if ("com.CYNEREN.MAYADALHINAWI.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            final String fileName = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.FILENAME");
            if (fileName != null && fileName.equals(this.service.loadingFileName)) {
                this.service.broadcastCancelled(fileName);
                this.service.loading = false;
                this.service.loadingFileName = "";
            }
        }
        else if ("com.CYNEREN.MAYADALHINAWI.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            final String fileName = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.FILENAME");
            if (fileName != null && fileName.equals(this.service.loadingFileName)) {
                this.service.broadcastError();
                this.service.loading = false;
                this.service.loadingFileName = "";
            }
        }
    }
}
