/*
 * Walks every item of the Audio145972 playlist in the background and brings its cache entries in
 * line with the settings. With a bound playback service it also resets stale PLAYING or STREAMING
 * states and marks the current item's state. Without one it only marks entries unavailable. The
 * result says whether any update call was made. On the UI thread the list adapter is refreshed
 * only when that result is true.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings the cache entries of the playlist's items in line with the cache
 * settings and the player's state; returns whether anything changed.
 */
final class CacheSyncTask15 extends AsyncTask {
    /**
     * Must be set before the task executes, since doInBackground reads it with no null check.
     */
    Audio145972 owner;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean dataChanged;
        if (this.owner.playlist != null && this.owner.audioCacheService != null) {
            boolean keepCache = PlaybackSettings.isCachingEnabled();
            boolean streamingMode = PlaybackSettings.isAutoQueueEnabled();
            if (this.owner.audioService != null) {
                boolean samePlaylist = this.owner.playlist.isSamePlaylist(this.owner.audioService.getPlaylist());
                // When the screen's playlist is not the service's, playingItem is
                // AudioItem.empty(); the reset below also tests samePlaylist directly.
                AudioItem playingItem = samePlaylist ? this.owner.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.owner.playlist.size();
                dataChanged = false;
                // count is read once; isCancelled is checked before each index, so a cancelled run
                // stops early, and null items are skipped.
                for (int i = 0; i < count && !this.isCancelled(); i++) {
                    AudioItem item = this.owner.playlist.getItem(i);
                    if (item != null) {
                        String uri = item.getUri();
                        boolean isPlayingItem = AudioItem.isSame(item, playingItem);
                        if (this.owner.audioCacheService.hasItem(uri)) {
                            CacheItem cacheEntry = this.owner.audioCacheService.getItem(uri);
                            // A cached entry is uncached unless caching is on and this uri's file
                            // exists in the cache.
                            if (cacheEntry.isCached() && !(keepCache && Audio145972.isCachedFile(this.owner, uri))) {
                                this.owner.audioCacheService.setAvailable(uri, false);
                                dataChanged = true;
                            }
                            CacheState state = cacheEntry.getState();
                            // In auto-queue mode a queued remote item that is not a live stream
                            // is downloaded again; a QUEUED entry is never set to STOPPED here.
                            if (streamingMode && state == CacheState.QUEUED) {
                                if (item.isRemote() && !item.getTrackType().isLiveStream()) {
                                    this.owner.audioCacheService.startDownload(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isPlayingItem)) {
                                this.owner.audioCacheService.setStatus(uri, CacheState.STOPPED);
                                dataChanged = true;
                            }
                        }
                        // This runs whether or not the uri had a cache entry. If the service is
                        // neither playing nor paused, the status is left as it is.
                        if (samePlaylist && isPlayingItem) {
                            if (this.owner.audioService.isPlaying()) {
                                if (this.owner.audioService.isStreaming()) {
                                    this.owner.audioCacheService.setStatus(uri, CacheState.STREAMING);
                                    dataChanged = true;
                                } else {
                                    this.owner.audioCacheService.setStatus(uri, CacheState.PLAYING);
                                    dataChanged = true;
                                }
                            } else if (this.owner.audioService.isPaused()) {
                                this.owner.audioCacheService.setStatus(uri, CacheState.PAUSED);
                                dataChanged = true;
                            }
                        }
                    }
                }
            } else {
                // Without a playback service no states are touched; only the availability check is
                // applied.
                int count = this.owner.playlist.size();
                dataChanged = false;
                for (int i = 0; i < count && !this.isCancelled(); i++) {
                    AudioItem item = this.owner.playlist.getItem(i);
                    if (item != null) {
                        String uri = item.getUri();
                        if (this.owner.audioCacheService.hasItem(uri) && this.owner.audioCacheService.getItem(uri).isCached()
                                && !(keepCache && Audio145972.isCachedFile(this.owner, uri))) {
                            this.owner.audioCacheService.setAvailable(uri, false);
                            dataChanged = true;
                        }
                    }
                }
            }
        } else {
            if (this.owner.playlist != null) {
                AudioCacheService service = this.owner.audioCacheService;
            }
            // A missing playlist or cache service yields false, so onPostExecute does nothing.
            dataChanged = false;
        }
        return new Boolean(dataChanged);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // The adapter is redrawn only when some item changed, so a pass with no updates costs no
        // redraw.
        if (!this.isCancelled() && changed) {
            // The adapter is cast to BaseAdapter for notifyDataSetChanged; a null adapter is
            // skipped.
            BaseAdapter adapter = (BaseAdapter) this.owner.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    }
}
