/*
 * Runs on a background thread and brings each entry of Audio145914's playlist into line with its
 * cache record, then redraws the list on the UI thread. doInBackground reads the activity's
 * playlist, cacheService and audioService, and writes availability and play status back through
 * cacheService. It returns a Boolean that is true if any record was written. onPostExecute calls
 * notifyDataSetChanged on the list adapter only for true and only when the task was not cancelled.
 * When no player is bound, only availability is checked.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * No constructor sets the audio field; it must be assigned before execute, because doInBackground
 * reads it without a null check.
 */
final class CacheRefreshTask6 extends AsyncTask {
    Audio145914 audio;

    @Override
    protected final void onCancelled() {
    }

    // Brings the cache entries in line with the playlist and the player state;
    // the result tells whether the list needs to be redrawn.
    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        // With no playlist or no cache service, nothing is read and the result is false, so the
        // list is not redrawn.
        if (this.audio.playlist != null && this.audio.cacheService != null) {
            boolean keepCached = PlaybackSettings.isCachingEnabled();
            boolean downloadEnabled = PlaybackSettings.isAutoQueueEnabled();
            if (this.audio.audioService != null) {
                boolean isServicePlaylist = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
                // When this playlist is not the player's, current is an empty item. isCurrent is
                // only ever read together with isServicePlaylist, so in that case no item counts
                // as current.
                AudioItem current = isServicePlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
                int size = this.audio.playlist.size();
                changed = false;
                // The size is read once before the loop. A cancel request ends the loop early, and
                // changed keeps the value it had reached.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = this.audio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        boolean isCurrent = AudioItem.isSame(item, current);
                        if (this.audio.cacheService.hasItem(key)) {
                            CacheItem cacheItem = this.audio.cacheService.getItem(key);
                            // A cached entry is marked unavailable unless keepCached is set and its
                            // file is still there.
                            if (cacheItem.isCached() && !(keepCached && this.audio.isCachedLocally(key))) {
                                this.audio.cacheService.setAvailable(key, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // Starting a download does not set changed, so it alone causes no
                            // redraw. Live streams or uncacheable items are not downloaded here.
                            if (downloadEnabled && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                                    this.audio.cacheService.startDownload(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isServicePlaylist || !isCurrent)) {
                                // Reached only when the download branch above was not taken. A
                                // PLAYING or STREAMING record is stopped unless it is the player's
                                // current item in its own playlist, for example the track that was
                                // playing before the user moved to another one.
                                this.audio.cacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // changed is set even when the status already matches, so while the
                        // current item plays or is paused, every run redraws the list. If the
                        // player is neither playing nor paused, the record is left as it was.
                        if (isServicePlaylist && isCurrent) {
                            if (this.audio.audioService.isPlaying()) {
                                if (this.audio.audioService.isStreaming()) {
                                    this.audio.cacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.audio.cacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.audio.audioService.isPaused()) {
                                this.audio.cacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without the player only entries whose file is gone are swept; play states stay
                // untouched.
                int size = this.audio.playlist.size();
                changed = false;
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = this.audio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        if (this.audio.cacheService.hasItem(key) && this.audio.cacheService.getItem(key).isCached() && !(keepCached && this.audio.isCachedLocally(key))) {
                            this.audio.cacheService.setAvailable(key, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            if (this.audio.playlist != null) {
                AudioCacheService service = this.audio.cacheService;
            }
            changed = false;
        }
        // The value is boxed because the untyped AsyncTask result carries it to onPostExecute.
        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // The cast assumes the Boolean that doInBackground returns. A task cancelled before it
        // finishes ends in the empty onCancelled instead, and this check also covers a cancel that
        // arrives after the work has returned.
        if (!isCancelled() && changed) {
            BaseAdapter listAdapter = (BaseAdapter) this.audio.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
