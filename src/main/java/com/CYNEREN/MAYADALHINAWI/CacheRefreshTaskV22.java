/*
 * Runs on a background thread to bring the audio cache service's records in line with this
 * activity's playlist and the player's state. For each playlist entry with a cache record,
 * doInBackground clears the available flag of cached items that fail the isCached check. It moves
 * PLAYING or STREAMING records that are not the current track to STOPPED, and starts downloads for
 * QUEUED entries when auto-queue is on. The current track is then set to STREAMING, PLAYING or
 * PAUSED. The Boolean result says whether any record changed, and onPostExecute redraws the list
 * only in that case. activity has no constructor assignment and must be set before execute runs.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTaskV22 extends AsyncTask {
    Audio145920 activity;

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        boolean z;
        // A missing playlist or an unbound audioCacheService yields false, so nothing is changed
        // and no redraw follows.
        if (this.activity.playlist == null || this.activity.audioCacheService == null) {
            if (this.activity.playlist != null) {
                AudioCacheService audioCacheService = this.activity.audioCacheService;
            }
            z = false;
        } else {
            // Both settings are read once, at the start of each pass.
            boolean isCacheOnly = PlaybackSettings.isCachingEnabled();
            boolean isAutoDownload = PlaybackSettings.isAutoQueueEnabled();
            String key;
            CacheItem item;
            CacheState status;
            if (this.activity.audioService != null) {
                boolean isSamePlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                // When the service holds another playlist, every PLAYING or STREAMING entry is
                // stopped. The current-track block is skipped whatever isSameAs returns, because
                // it also requires isSamePlaylist.
                AudioItem currentItem = isSamePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int size = this.activity.playlist.size();
                z = false;
                // isCancelled is tested before every entry, so cancel(true) ends the pass early.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item2 = this.activity.playlist.getItem(i);
                    if (item2 != null) {
                        key = item2.getUri();
                        boolean isSameAs = AudioItem.isSame(item2, currentItem);
                        if (this.activity.audioCacheService.hasItem(key)) {
                            item = this.activity.audioCacheService.getItem(key);
                            // Clears the available flag of a cached item unless caching is on and
                            // its cached file exists.
                            if (item.isCached() && (!isCacheOnly || !this.activity.isCached(key))) {
                                this.activity.audioCacheService.setAvailable(key, false);
                                z = true;
                            }
                            status = item.getState();
                            // Example: with auto-queue on, a QUEUED, cacheable, non-live item
                            // leads to startDownload(uri, false, false). That call leaves z
                            // unchanged.
                            if (!isAutoDownload || status != CacheState.QUEUED) {
                                if ((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!isSamePlaylist || !isSameAs)) {
                                    this.activity.audioCacheService.setStatus(key, CacheState.STOPPED);
                                    z = true;
                                }
                            } else if (item2.isCacheable() && !item2.getTrackType().isLiveStream()) {
                                this.activity.audioCacheService.startDownload(item2.getUri(), false, false);
                            }
                        }
                        // The current track's status is overwritten on each pass. If the service
                        // is neither playing nor paused, the track keeps whatever status the
                        // checks above left.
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
                // With no audio service, only availability is checked and statuses are left as
                // they are.
                int size2 = this.activity.playlist.size();
                z = false;
                for (int i2 = 0; i2 < size2 && !isCancelled(); i2++) {
                    AudioItem item3 = this.activity.playlist.getItem(i2);
                    if (item3 != null) {
                        key = item3.getUri();
                        if (this.activity.audioCacheService.hasItem(key)) {
                            item = this.activity.audioCacheService.getItem(key);
                            if (item.isCached() && (!isCacheOnly || !this.activity.isCached(key))) {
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
        // A false result skips notifyDataSetChanged, so a pass that changed nothing does not
        // redraw the list.
        if (!isCancelled() && bool) {
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
