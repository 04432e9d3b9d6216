/*
 * Brings the cache service's entries for each track of the owner's playlist in line with the
 * caching settings and playback state, off the main thread, and then refreshes the list if
 * anything changed. doInBackground walks the playlist and stops early once the task is cancelled.
 * onPostExecute calls notifyDataSetChanged on the owner's adapter only after a run that was not
 * cancelled and reported a change.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStatusTask
extends AsyncTask {
    /**
     * Must be set before execute; refreshCache reaches the playlist and services through it
     * without checking it for null.
     */
    Audio145911 owner;

    private Boolean refreshCache() {
        boolean changed = false;
        // With no playlist or cache service the run reports no change, so the adapter is not
        // refreshed.
        if (this.owner.playlist == null || this.owner.cacheService == null) {
            return Boolean.valueOf(changed);
        }
        // Settings are read once per run, so a toggle during the loop only counts on the next run.
        boolean autoDownloadEnabled = PlaybackSettings.isCachingEnabled();
        boolean autoMoveMarkedEnabled = PlaybackSettings.isAutoQueueEnabled();
        if (this.owner.audioService != null) {
            // Playback state is applied only when the service holds this same playlist; otherwise
            // activeItem is the empty item and the checks at the end of the loop skip every track.
            boolean currentPlaylistLoaded = this.owner.playlist.isSamePlaylist(this.owner.audioService.getPlaylist());
            AudioItem activeItem = currentPlaylistLoaded ? this.owner.audioService.getCurrentItem() : AudioItem.empty();
            int itemCount = this.owner.playlist.size();
            // Cancellation is checked before each item, so a cancelled run stops between items and
            // keeps the changes it already made.
            for (int i = 0; i < itemCount && !this.isCancelled(); ++i) {
                CacheState cacheState;
                AudioItem item = this.owner.playlist.getItem(i);
                if (item == null) continue;
                String audioItemFile = item.getUri();
                boolean currentItem = AudioItem.isSame(item, activeItem);
                if (this.owner.cacheService.hasItem(audioItemFile)) {
                    CacheItem cacheItem = this.owner.cacheService.getItem(audioItemFile);
                    // A cached entry stays available only while caching is on and its file is
                    // still there.
                    if (cacheItem.isCached() && !(autoDownloadEnabled && this.owner.isCached(audioItemFile))) {
                        this.owner.cacheService.setAvailable(audioItemFile, false);
                        changed = true;
                    }
                    cacheState = cacheItem.getState();
                    // With auto-queue on, a queued remote file that is not a live stream starts
                    // downloading. This does not count as a change.
                    if (autoMoveMarkedEnabled && cacheState == CacheState.QUEUED) {
                        if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                            this.owner.cacheService.startDownload(item.getUri(), false, false);
                        }
                    } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!currentPlaylistLoaded || !currentItem)) {
                        this.owner.cacheService.setStatus(audioItemFile, CacheState.STOPPED);
                        changed = true;
                    }
                }
                // From here on only the current track of the loaded playlist is handled, even if
                // it has no cache entry.
                if (!currentPlaylistLoaded || !currentItem) continue;
                // Streaming wins over plain playing, a paused service gives PAUSED, and any other
                // state leaves the status alone. Each update sets changed, so while a track plays
                // every run refreshes the adapter.
                if (this.owner.audioService.isPlaying()) {
                    if (this.owner.audioService.isStreaming()) {
                        this.owner.cacheService.setStatus(audioItemFile, CacheState.STREAMING);
                        changed = true;
                        continue;
                    }
                    this.owner.cacheService.setStatus(audioItemFile, CacheState.PLAYING);
                    changed = true;
                    continue;
                }
                if (!this.owner.audioService.isPaused()) continue;
                this.owner.cacheService.setStatus(audioItemFile, CacheState.PAUSED);
                changed = true;
            }
        } else {
            // Without a playback service, only stale cached flags are cleared.
            int itemCount = this.owner.playlist.size();
            for (int i = 0; i < itemCount && !this.isCancelled(); ++i) {
                AudioItem item = this.owner.playlist.getItem(i);
                if (item == null) continue;
                String audioItemFile = item.getUri();
                // Skips the track unless its entry exists, is cached, and caching is off or its
                // file is gone; e.g. with caching disabled every cached entry becomes unavailable.
                if (!this.owner.cacheService.hasItem(audioItemFile) || !this.owner.cacheService.getItem(audioItemFile).isCached() || autoDownloadEnabled && this.owner.isCached(audioItemFile)) continue;
                this.owner.cacheService.setAvailable(audioItemFile, false);
                changed = true;
            }
        }
        return Boolean.valueOf(changed);
    }

    @Override
    protected final Object doInBackground(Object ... parameters) {
        return this.refreshCache();
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean)result;
        // A cancelled task or a run without changes leaves the list as it is.
        if (this.isCancelled() || !changed.booleanValue()) {
            return;
        }
        // The list adapter must be a BaseAdapter, or this cast throws.
        BaseAdapter adapter = (BaseAdapter)this.owner.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
