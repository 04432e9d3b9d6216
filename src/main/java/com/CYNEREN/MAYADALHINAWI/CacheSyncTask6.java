/*
 * Brings the audio cache service's entries for the tracks of the owner's playlist in line with the
 * caching settings and playback state, in the background, and refreshes the owner's list when a
 * change was made. The loop stops early once the task is cancelled. onPostExecute notifies the
 * adapter only when the run was not cancelled and returned true.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask6
extends AsyncTask {
    /**
     * Has to be assigned before the task runs; syncCache uses it without a null check.
     */
    Audio145910 owner;

    private Boolean syncCache() {
        boolean changed = false;
        // Missing playlist or cache service means no work and a false result, so no adapter
        // refresh follows.
        if (this.owner.playlist == null || this.owner.audioCacheService == null) {
            return Boolean.valueOf(changed);
        }
        // Both settings are read once at the start, so changes made mid-run apply on the next run.
        boolean autoDownloadEnabled = PlaybackSettings.isCachingEnabled();
        boolean autoMoveMarkedEnabled = PlaybackSettings.isAutoQueueEnabled();
        if (this.owner.audioService != null) {
            // Statuses are synced only when the playback service holds this same playlist;
            // otherwise activeItem is the empty item and the end-of-loop checks skip every track.
            boolean currentPlaylistLoaded = this.owner.playlist.isSamePlaylist(this.owner.audioService.getPlaylist());
            AudioItem activeItem = currentPlaylistLoaded ? this.owner.audioService.getCurrentItem() : AudioItem.empty();
            int itemCount = this.owner.playlist.size();
            // isCancelled is tested before each item, so a cancel stops between items and keeps
            // the updates already done.
            for (int i = 0; i < itemCount && !this.isCancelled(); ++i) {
                CacheState cacheState;
                AudioItem item = this.owner.playlist.getItem(i);
                if (item == null) continue;
                String audioItemFile = item.getUri();
                boolean currentItem = AudioItem.isSame(item, activeItem);
                if (this.owner.audioCacheService.hasItem(audioItemFile)) {
                    CacheItem cacheItem = this.owner.audioCacheService.getItem(audioItemFile);
                    // A cached entry is marked unavailable unless caching is on and its file is
                    // still there.
                    if (cacheItem.isCached() && !(autoDownloadEnabled && this.owner.isTrackCached(audioItemFile))) {
                        this.owner.audioCacheService.setAvailable(audioItemFile, false);
                        changed = true;
                    }
                    cacheState = cacheItem.getState();
                    // With auto-queue on, a queued remote file that is no live stream starts
                    // downloading. This alone does not set changed.
                    if (autoMoveMarkedEnabled && cacheState == CacheState.QUEUED) {
                        if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                            this.owner.audioCacheService.startDownload(item.getUri(), false, false);
                        }
                    } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!currentPlaylistLoaded || !currentItem)) {
                        this.owner.audioCacheService.setStatus(audioItemFile, CacheState.STOPPED);
                        changed = true;
                    }
                }
                // Only the current item of the loaded playlist gets its status synced below,
                // whether or not it has a cache entry.
                if (!currentPlaylistLoaded || !currentItem) continue;
                // STREAMING takes priority over PLAYING, paused gives PAUSED, and other states are
                // left alone. Every update sets changed, so a playing track causes an adapter
                // refresh on every run.
                if (this.owner.audioService.isPlaying()) {
                    if (this.owner.audioService.isStreaming()) {
                        this.owner.audioCacheService.setStatus(audioItemFile, CacheState.STREAMING);
                        changed = true;
                        continue;
                    }
                    this.owner.audioCacheService.setStatus(audioItemFile, CacheState.PLAYING);
                    changed = true;
                    continue;
                }
                if (!this.owner.audioService.isPaused()) continue;
                this.owner.audioCacheService.setStatus(audioItemFile, CacheState.PAUSED);
                changed = true;
            }
        } else {
            // Without a playback service, only the availability check runs.
            int itemCount = this.owner.playlist.size();
            for (int i = 0; i < itemCount && !this.isCancelled(); ++i) {
                AudioItem item = this.owner.playlist.getItem(i);
                if (item == null) continue;
                String audioItemFile = item.getUri();
                // Continues unless the entry exists, is cached, and caching is off or the file is
                // missing; e.g. turning caching off makes every cached entry unavailable.
                if (!this.owner.audioCacheService.hasItem(audioItemFile) || !this.owner.audioCacheService.getItem(audioItemFile).isCached() || autoDownloadEnabled && this.owner.isTrackCached(audioItemFile)) continue;
                this.owner.audioCacheService.setAvailable(audioItemFile, false);
                changed = true;
            }
        }
        return Boolean.valueOf(changed);
    }

    @Override
    protected final Object doInBackground(Object ... parameters) {
        return this.syncCache();
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean)result;
        // Nothing is refreshed after a cancel or when no entry changed.
        if (this.isCancelled() || !changed.booleanValue()) {
            return;
        }
        // getListAdapter must return a BaseAdapter, or this cast throws.
        BaseAdapter adapter = (BaseAdapter)this.owner.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
