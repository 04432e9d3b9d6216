/*
 * Runs in the background to bring the cache entries of Audio145954's playlist in line with the
 * caching settings and with the playback service's current item, then refreshes the list if any
 * entry was written. doInBackground reads the playlist, audioCacheService and audioService through
 * the activity field, which must be set before the task runs. With an audio service it also fixes
 * play states; without one it only clears availability. Each loop checks isCancelled so cancel()
 * ends a scan early, and onPostExecute skips the adapter refresh when the run was cancelled or
 * changed nothing.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask12 extends AsyncTask {
    /**
     * Assigned by the caller before execution; both doInBackground and onPostExecute read
     * everything through it.
     */
    Audio145954 activity;

    // Brings the cache states of the playlist items in line with playback; returns whether anything changed.
    @Override
    protected final Object doInBackground(Object... params) {
        boolean changed = false;
        // A missing playlist or cache service skips all checks, and the result is false.
        if (this.activity.playlist != null && this.activity.audioCacheService != null) {
            boolean cacheEnabled = PlaybackSettings.isCachingEnabled();
            boolean queueEnabled = PlaybackSettings.isAutoQueueEnabled();
            if (this.activity.audioService != null) {
                // When the service holds another playlist, no item here counts as current, because
                // every later use of isCurrent is paired with isCurrentPlaylist.
                boolean isCurrentPlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                AudioItem currentItem = isCurrentPlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.activity.playlist.size();
                // The size is read once. A cancelled run stops mid-list and keeps any writes
                // already made.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        // The item's URI is the key for every cache-service call below.
                        String key = item.getUri();
                        boolean isCurrent = AudioItem.isSame(item, currentItem);
                        if (this.activity.audioCacheService.hasItem(key)) {
                            CacheItem cacheItem = this.activity.audioCacheService.getItem(key);
                            // An available entry keeps that mark only if caching is on and
                            // its cached file exists. Otherwise it is marked unavailable.
                            if (cacheItem.isCached() && !(cacheEnabled && Audio145954.isCached(this.activity, key))) {
                                this.activity.audioCacheService.setAvailable(key, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // A queued entry is downloaded again only if its item is cacheable and
                            // not a live stream. This path leaves changed as it is.
                            if (queueEnabled && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                                    this.activity.audioCacheService.startDownload(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrent)) {
                                this.activity.audioCacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This runs even for items with no cache entry. Because changed is set
                        // whenever the current item is playing or paused, the list refreshes after
                        // every pass during playback, even if the state was already right.
                        if (isCurrentPlaylist && isCurrent) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.activity.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.audioCacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without an audio service only availability is corrected. PLAYING or STREAMING
                // states stay as they are.
                int count = this.activity.playlist.size();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        // Short-circuiting means the file is checked only when caching is on. With
                        // caching off, every available entry loses availability without any file
                        // lookup.
                        if (this.activity.audioCacheService.hasItem(key) && this.activity.audioCacheService.getItem(key).isCached() && (!cacheEnabled || !Audio145954.isCached(this.activity, key))) {
                            this.activity.audioCacheService.setAvailable(key, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    /**
     * A cancelled run does not refresh the list, even if entries were already written.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        // The cast holds because doInBackground returns a Boolean on every path.
        if (!isCancelled() && ((Boolean) obj).booleanValue()) {
            BaseAdapter listAdapter = (BaseAdapter) this.activity.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
