/*
 * Background pass for Audio145955 that matches each playlist item's cache entry to the caching
 * settings and to what the playback service is playing, then tells the list adapter to redraw if
 * any entry was written. The playlist, cacheService and audioService are all read through the
 * activity field, which has to be set before execute. When audioService is null the pass only
 * withdraws availability. isCancelled is polled on every item, and onPostExecute does nothing for
 * a cancelled or unchanged run.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask11 extends AsyncTask {
    /**
     * Set by whoever starts the task; a null value would fail on the first read in doInBackground.
     */
    Audio145955 activity;

    // Brings the cache states of the playlist items in line with playback; returns whether anything changed.
    @Override
    protected final Object doInBackground(Object... params) {
        boolean changed = false;
        // With no playlist or no cache service nothing is examined and false is returned.
        if (this.activity.playlist != null && this.activity.cacheService != null) {
            boolean cacheEnabled = PlaybackSettings.isCachingEnabled();
            boolean queueEnabled = PlaybackSettings.isAutoQueueEnabled();
            if (this.activity.audioService != null) {
                boolean isCurrentPlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                // If the service is playing a different playlist, isCurrent is never acted on,
                // since each use of it also needs isCurrentPlaylist.
                AudioItem currentItem = isCurrentPlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.activity.playlist.size();
                // size() is read once up front. Cancelling stops the loop, and writes made before
                // that remain.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        // Every cache-service lookup and write for this item uses its URI.
                        String key = item.getUri();
                        boolean isCurrent = AudioItem.isSame(item, currentItem);
                        if (this.activity.cacheService.hasItem(key)) {
                            CacheItem cacheItem = this.activity.cacheService.getItem(key);
                            // Availability survives only if caching is enabled and the cached file
                            // exists. Any other available entry is switched off.
                            if (cacheItem.isCached() && !(cacheEnabled && Audio145955.isCached(this.activity, key))) {
                                this.activity.cacheService.setAvailable(key, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // A queued entry is downloaded again only for a cacheable item that is
                            // not a live stream. changed is not set on this path.
                            if (queueEnabled && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                                    this.activity.cacheService.startDownload(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrent)) {
                                this.activity.cacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This applies whether or not the item has a cache entry. changed becomes
                        // true on every pass where the current item is playing or paused, so the
                        // adapter is notified each time during playback.
                        if (isCurrentPlaylist && isCurrent) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.cacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.activity.cacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.cacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service only stale availability is removed; play states are left
                // alone.
                int count = this.activity.playlist.size();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        // isCached is evaluated only when caching is enabled. With caching
                        // disabled, any available entry is switched off without looking at files.
                        if (this.activity.cacheService.hasItem(key) && this.activity.cacheService.getItem(key).isCached() && (!cacheEnabled || !Audio145955.isCached(this.activity, key))) {
                            this.activity.cacheService.setAvailable(key, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    /**
     * No list refresh happens for a cancelled run, though its earlier writes stay.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        // doInBackground returns a Boolean on every path, so this cast matches it.
        if (!isCancelled() && ((Boolean) obj).booleanValue()) {
            BaseAdapter listAdapter = (BaseAdapter) this.activity.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
