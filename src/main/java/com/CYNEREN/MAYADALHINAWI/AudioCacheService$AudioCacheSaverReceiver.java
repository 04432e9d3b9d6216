/*
 * Applies the outcome broadcasts of a cache save to the owning AudioCacheService. Only broadcasts
 * whose FILENAME extra equals service.savingFileName are acted on. Saved, cancelled and error each
 * announce the result and clear saving and savingFileName. Each then starts any load queued in
 * pendingFileName, so a cache switch requested through switchCache goes ahead whether or not the
 * save succeeded.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(final AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.CYNEREN.MAYADALHINAWI.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            final String fileName = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.FILENAME");
            if (fileName != null && fileName.equals(this.service.savingFileName)) {
                this.service.broadcastSaved(fileName);
                this.service.saving = false;
                this.service.savingFileName = "";
                // A non-empty pendingFileName means switchCache deferred a load until this save
                // finished. loadCache already clears pendingFileName when the names match, so the
                // assignment after it is a second reset.
                if (this.service.pendingFileName != null && this.service.pendingFileName.length() > 0) {
                    this.service.loadCache(this.service.pendingFileName);
                    this.service.pendingFileName = "";
                }
            }
        }
        else if ("com.CYNEREN.MAYADALHINAWI.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            final String fileName = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.FILENAME");
            if (fileName != null && fileName.equals(this.service.savingFileName)) {
                this.service.broadcastCancelled(fileName);
                this.service.saving = false;
                this.service.savingFileName = "";
                // Cancellation still starts the pending load, so the switch proceeds with the
                // previous map left unsaved.
                if (this.service.pendingFileName != null && this.service.pendingFileName.length() > 0) {
                    this.service.loadCache(this.service.pendingFileName);
                    this.service.pendingFileName = "";
                }
            }
        }
        else if ("com.CYNEREN.MAYADALHINAWI.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            final String fileName = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.FILENAME");
            if (fileName != null && fileName.equals(this.service.savingFileName)) {
                this.service.broadcastError();
                this.service.saving = false;
                this.service.savingFileName = "";
                // A failed save likewise releases the pending load rather than blocking the
                // switch.
                if (this.service.pendingFileName != null && this.service.pendingFileName.length() > 0) {
                    this.service.loadCache(this.service.pendingFileName);
                    this.service.pendingFileName = "";
                }
            }
        }
    }
}
