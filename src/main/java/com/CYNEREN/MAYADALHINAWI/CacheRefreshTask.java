/*
 * Runs off the UI thread to walk the player's playlist and bring each item's cache entry in line
 * with the cache service and, when one is bound, with the audio service's playback state.
 * doInBackground returns a Boolean that says whether any entry changed. onPostExecute reads that
 * flag back on the UI thread and tells the list adapter to redraw. The player field has no
 * constructor parameter, so the caller must assign it before execute; every step reads playlist,
 * cacheService and audioService through it.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache entries of the playlist in line with the files and the playback state.
final class CacheRefreshTask extends AsyncTask {

    /**
     * Host activity whose playlist and services are read and whose cache entries are updated; it
     * is never set inside this class.
     */
    Audio146001 player;

    @Override
    protected Object doInBackground(Object params[]) {
        boolean changed;
        // Without both a playlist and a cache service there is nothing to reconcile, so the result
        // is false.
        if (player.playlist != null && player.cacheService != null) {
            boolean cacheAvailable = PlaybackSettings.isCachingEnabled();
            boolean autoCache = PlaybackSettings.isAutoQueueEnabled();
            // With an audio service bound, the task syncs both availability and playback status;
            // without one, the else branch checks availability alone.
            if (player.audioService != null) {
                boolean samePlaylist = player.playlist.isSamePlaylist(player.audioService.getPlaylist());
                AudioItem currentItem;
                if (samePlaylist)
                    currentItem = player.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                int count = player.playlist.size();
                changed = false;
                // isCancelled is checked on each pass, so a cancel stops the walk part way, and
                // changed covers only the items already seen; null items are skipped.
                for (int index = 0; index < count && !isCancelled(); index++) {
                    AudioItem item = player.playlist.getItem(index);
                    if (item != null) {
                        String key = item.getUri();
                        boolean isCurrent = AudioItem.isSame(item, currentItem);
                        if (player.cacheService.hasItem(key)) {
                            CacheItem cacheItem = player.cacheService.getItem(key);
                            // An entry marked as cached loses that mark unless the cache is
                            // available and isCached finds its file.
                            if (cacheItem.isCached() && !(cacheAvailable && player.isCached(key))) {
                                player.cacheService.setAvailable(key, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // With auto-queue on, a QUEUED entry starts a download unless its item
                            // is not cacheable or is a live stream; this does not set changed.
                            if (autoCache && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                                    player.cacheService.startDownload(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                player.cacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This runs whether or not hasItem found an entry. A stopped or preparing
                        // service leaves the current item's status untouched.
                        if (samePlaylist && isCurrent) {
                            if (player.audioService.isPlaying()) {
                                if (player.audioService.isStreaming()) {
                                    player.cacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    player.cacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (player.audioService.isPaused()) {
                                player.cacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Same availability rule as the bound branch, applied without any status changes.
                int count = player.playlist.size();
                changed = false;
                for (int index = 0; index < count && !isCancelled(); index++) {
                    AudioItem item = player.playlist.getItem(index);
                    if (item != null) {
                        String key = item.getUri();
                        if (player.cacheService.hasItem(key) && player.cacheService.getItem(key).isCached() && !(cacheAvailable && player.isCached(key))) {
                            player.cacheService.setAvailable(key, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            if (player.playlist != null) {
                AudioCacheService service = player.cacheService;
            }
            changed = false;
        }
        return new Boolean(changed);
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Object obj) {
        Boolean result = (Boolean) obj;
        // A cancelled task or an unchanged result skips the redraw.
        if (!isCancelled() && result.booleanValue()) {
            BaseAdapter baseadapter = (BaseAdapter) player.getListAdapter();
            if (baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }
}
