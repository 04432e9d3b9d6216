package com.CYNEREN.MAYADALHINAWI;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass over the playlist that brings cache flags and statuses in line with the player,
 * returning true if any entry changed so the list can be redrawn.
 */
final class CacheRefreshTask8 extends AsyncTask {
    Audio145918 activity;

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        // z becomes true whenever a cache entry is changed; it stays false when the playlist or
        // the cache service is null.
        boolean z;
        if (this.activity.playlist == null || this.activity.audioCacheService == null) {
            if (this.activity.playlist != null) {
                AudioCacheService audioCacheService = this.activity.audioCacheService;
            }
            z = false;
        } else {
            boolean isCacheOnly = PlaybackSettings.isCacheOnly();
            boolean isAutoDownload = PlaybackSettings.isAutoDownload();
            String key;
            CacheItem item;
            CacheState status;
            if (this.activity.audioService != null) {
                boolean isSamePlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                AudioItem currentItem = isSamePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int size = this.activity.playlist.size();
                z = false;
                // isCancelled is checked before each item, so a cancelled run stops between items
                // and its result is not applied.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item2 = this.activity.playlist.getItem(i);
                    if (item2 != null) {
                        key = item2.getKey();
                        boolean isSameAs = item2.isSameAs(currentItem);
                        if (this.activity.audioCacheService.hasItem(key)) {
                            item = this.activity.audioCacheService.getItem(key);
                            // Clears the available flag of a cached item unless cache-only mode is
                            // on and access$3400 returns true for the key.
                            if (item.isAvailable() && (!isCacheOnly || !Audio145918.access$3400(this.activity, key))) {
                                this.activity.audioCacheService.setAvailable(key, false);
                                z = true;
                            }
                            status = item.getStatus();
                            // With auto-download on, a QUEUED entry starts a download if the item
                            // still needs one; otherwise a PLAYING or STREAMING entry that is not
                            // the player's current item is set to STOPPED.
                            if (!isAutoDownload || status != CacheState.QUEUED) {
                                if ((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!isSamePlaylist || !isSameAs)) {
                                    this.activity.audioCacheService.setStatus(key, CacheState.STOPPED);
                                    z = true;
                                }
                            } else if (item2.needsDownload() && !item2.getStream().isLoaded()) {
                                this.activity.audioCacheService.startDownload(item2.getKey(), false, false);
                            }
                        }
                        // Runs even when the cache has no entry for the key; the current item's
                        // status then follows the player: STREAMING, PLAYING or PAUSED.
                        if (isSamePlaylist && isSameAs) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    z = true;
                                } else {
                                    this.activity.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    z = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.audioCacheService.setStatus(key, CacheState.PAUSED);
                                z = true;
                            }
                        }
                    }
                }
            } else {
                // Without the player service only available flags are cleared; statuses are left
                // unchanged.
                int size2 = this.activity.playlist.size();
                z = false;
                for (int i2 = 0; i2 < size2 && !isCancelled(); i2++) {
                    AudioItem item3 = this.activity.playlist.getItem(i2);
                    if (item3 != null) {
                        key = item3.getKey();
                        if (this.activity.audioCacheService.hasItem(key)) {
                            item = this.activity.audioCacheService.getItem(key);
                            if (item.isAvailable() && (!isCacheOnly || !Audio145918.access$3400(this.activity, key))) {
                                this.activity.audioCacheService.setAvailable(key, false);
                                z = true;
                            }
                        }
                    }
                }
            }
        }
        return new Boolean(z);
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean bool = (Boolean) obj;
        // The adapter is refreshed only when something changed and the task was not cancelled.
        if (!isCancelled() && bool) {
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
