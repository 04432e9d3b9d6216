/*
 * Runs in the background to bring each playlist item's cache entry in line with the caching
 * setting, the files actually in the cache and what the player is doing, then refreshes the list
 * if anything changed. doInBackground walks the activity's playlist and reads and writes through
 * the activity's audioCacheService and, when it is bound, audioService. It returns a Boolean that
 * onPostExecute uses to decide whether to call notifyDataSetChanged on the list adapter. The
 * activity field must be assigned before the task runs, because doInBackground reads it first.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask12 extends AsyncTask {
    Audio145957 activity;

    /**
     * Returns true only if at least one setAvailable or setStatus call was made. With no playlist
     * or no cache service it returns false without touching anything.
     */
    @Override
    protected final Object doInBackground(Object ... params) {
        boolean changed;
        if (this.activity.playlist != null && this.activity.audioCacheService != null) {
            boolean keepEnabled = PlaybackSettings.isCachingEnabled();
            boolean autoDownload = PlaybackSettings.isAutoQueueEnabled();
            if (this.activity.audioService != null) {
                // currentItem is used only together with samePlaylist. When the player holds
                // another playlist, a placeholder stands in and no item is treated as current.
                boolean samePlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                AudioItem currentItem = samePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.activity.playlist.size();
                changed = false;
                // A cancel stops the walk between items. The value gathered so far is still
                // returned.
                for (int i = 0; i < count && !this.isCancelled(); i++) {
                    AudioItem audioItem = this.activity.playlist.getItem(i);
                    if (audioItem != null) {
                        String path = audioItem.getUri();
                        boolean isCurrent = AudioItem.isSame(audioItem, currentItem);
                        if (this.activity.audioCacheService.hasItem(path)) {
                            CacheItem cacheItem = this.activity.audioCacheService.getItem(path);
                            // A cached entry is marked unavailable unless caching is enabled
                            // and its file is in the cache.
                            if (cacheItem.isCached() && !(keepEnabled && this.activity.isCached(path))) {
                                this.activity.audioCacheService.setAvailable(path, false);
                                changed = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // With autoDownload on and the state QUEUED, a remote item that is not
                            // yet cached starts downloading. With autoDownload off, a QUEUED item
                            // falls into the else-if, which acts only on PLAYING or STREAMING.
                            if (autoDownload && cacheState == CacheState.QUEUED) {
                                if (audioItem.isRemote() && !this.activity.isCached(audioItem.getUri())) {
                                    this.activity.audioCacheService.startDownload(audioItem.getUri(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                this.activity.audioCacheService.setStatus(path, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // Mirror the player's state onto the item it is currently handling
                        if (samePlaylist && isCurrent) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.audioCacheService.setStatus(path, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.activity.audioCacheService.setStatus(path, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.audioCacheService.setStatus(path, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no player bound, only availability is checked and no status is changed.
                int count = this.activity.playlist.size();
                changed = false;
                for (int i = 0; i < count && !this.isCancelled(); i++) {
                    AudioItem audioItem = this.activity.playlist.getItem(i);
                    if (audioItem != null) {
                        String path = audioItem.getUri();
                        if (this.activity.audioCacheService.hasItem(path) && this.activity.audioCacheService.getItem(path).isCached() && !(keepEnabled && this.activity.isCached(path))) {
                            this.activity.audioCacheService.setAvailable(path, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            if (this.activity.playlist != null) {
                AudioCacheService cacheService = this.activity.audioCacheService;
            }
            changed = false;
        }
        return changed;
    }

    protected final void onCancelled() {
    }

    /**
     * Because doInBackground always returns a boolean, result is never null here. The adapter is
     * refreshed only when something changed and the task was not cancelled.
     */
    protected final void onPostExecute(Object object) {
        Boolean result = (Boolean)object;
        if (!this.isCancelled() && result.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
