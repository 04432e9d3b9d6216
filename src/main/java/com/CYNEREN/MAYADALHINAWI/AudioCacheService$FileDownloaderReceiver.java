/*
 * Mirrors FileDownloader progress broadcasts into the service's cache map and re-announces them
 * under the AudioCache action names. Every branch first requires a non-empty FROM_URI that the map
 * already has an item for, so downloads the map does not know about are ignored. DOWNLOADING and
 * DOWNLOADED update the item's state and forward the destination path. CANCELLED only records the
 * state, and ERROR records it and forwards either the message or a generic error.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(final AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.CYNEREN.MAYADALHINAWI.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            final String sourceUri = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI");
            if (sourceUri != null && sourceUri.length() > 0 && this.service.cache.hasItem(sourceUri)) {
                final String destinationPath = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.TO_PATH");
                this.service.cache.setStatus(sourceUri, CacheState.DOWNLOADING);
                this.service.broadcastDownloading(sourceUri, destinationPath);
            }
        }
        // This is a plain if rather than else-if, but the action strings are distinct, so at most
        // one branch runs per intent.
        if ("com.CYNEREN.MAYADALHINAWI.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            final String sourceUri = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI");
            if (sourceUri != null && sourceUri.length() > 0 && this.service.cache.hasItem(sourceUri)) {
                final String destinationPath = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.TO_PATH");
                this.service.cache.setAvailable(sourceUri, true);
                this.service.cache.setStatus(sourceUri, CacheState.DOWNLOADED);
                // startDownload put this flag into the downloader request. It defaults to false
                // when absent and is forwarded unchanged in the DOWNLOADED broadcast.
                final boolean autoPlay = intent.getBooleanExtra("com.CYNEREN.MAYADALHINAWI.extra.AUTOPLAY", false);
                this.service.broadcastDownloaded(sourceUri, destinationPath, autoPlay);
            }
        }
        else if ("com.CYNEREN.MAYADALHINAWI.FileDownloader.broadcast.CANCELLED".equals(action)) {
            final String sourceUri = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI");
            if (sourceUri != null && sourceUri.length() > 0 && this.service.cache.hasItem(sourceUri)) {
                this.service.cache.setStatus(sourceUri, CacheState.CANCELLED);
            }
        }
        else if ("com.CYNEREN.MAYADALHINAWI.FileDownloader.broadcast.ERROR".equals(action)) {
            final String sourceUri = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.FROM_URI");
            if (sourceUri != null && sourceUri.length() > 0 && this.service.cache.hasItem(sourceUri)) {
                this.service.cache.setStatus(sourceUri, CacheState.ERROR);
                // A non-empty message is sent through broadcastFileError, which places it in the
                // FILE extra. A missing or empty message falls back to broadcastError, whose FILE
                // extra is "".
                final String errorMessage = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
                if (errorMessage != null && errorMessage.length() > 0) {
                    this.service.broadcastFileError(errorMessage);
                }
                else {
                    this.service.broadcastError();
                }
            }
        }
    }
}
