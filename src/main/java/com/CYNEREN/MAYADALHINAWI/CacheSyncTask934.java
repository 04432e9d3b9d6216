/*
 * Runs off the UI thread to keep the cache entries of owner.playlist in step with the caching
 * settings and the audio service. Each entry that is available keeps that only if caching is
 * enabled and owner.isCached confirms it. Queued entries may start downloading, and playback
 * states follow the service's current item. doInBackground returns whether it changed anything,
 * and onPostExecute refreshes the list adapter in that case.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask934 extends AsyncTask {

    /**
     * There is no constructor, so this stays null until it is assigned, and doInBackground
     * dereferences it without a check; it must be set before execute.
     */
    Audio145934 owner;

    @Override
    protected final Object doInBackground(Object[] params) {
        var stateChanged = false;

        // Without both a playlist and a cache service, no entry is checked and the result is
        // false.
        if (owner.playlist != null && owner.cacheService != null) {
            var respectOverride = PlaybackSettings.isCachingEnabled();
            var preloadEnabled = PlaybackSettings.isAutoQueueEnabled();

            if (owner.audioService != null) {
                // If the service is on another playlist, the current item is the empty item, so
                // isCurrentlyPlaying is false for every entry.
                var currentPlaylistIsOurs = owner.playlist.isSamePlaylist(owner.audioService.getPlaylist());
                var currentPlayingItem = currentPlaylistIsOurs ? owner.audioService.getCurrentItem() : com.CYNEREN.MAYADALHINAWI.AudioItem.empty();
                var itemsToCheck = owner.playlist.size();

                // The size is read once, and the loop ends early as soon as the task is cancelled.
                for (var k = 0; k < itemsToCheck && !isCancelled(); k++) {
                    var audioItem = owner.playlist.getItem(k);
                    if (audioItem != null) {
                        var itemId = audioItem.getUri();
                        var isCurrentlyPlaying = AudioItem.isSame(audioItem, currentPlayingItem);

                        if (owner.cacheService.hasItem(itemId)) {
                            var cacheState = owner.cacheService.getItem(itemId);
                            if (cacheState.isCached()) {
                                // With caching off nothing is protected; for example, a cached
                                // entry gets setAvailable(false) and stateChanged becomes true.
                                // With caching on, it stays available only if
                                // owner.isCached(itemId) returns true.
                                var isProtected = respectOverride ? owner.isCached(itemId) : false;
                                if (!isProtected) {
                                    owner.cacheService.setAvailable(itemId, false);
                                    stateChanged = true;
                                }
                            }

                            var currentState = cacheState.getState();
                            // Queued items start downloading only with auto queue on, for a
                            // cacheable item that is not a live stream. Downloads do not set
                            // stateChanged.
                            if (preloadEnabled && currentState == com.CYNEREN.MAYADALHINAWI.CacheState.QUEUED) {
                                if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                                    owner.cacheService.startDownload(audioItem.getUri(), false, false);
                                }
                            } else if ((currentState == com.CYNEREN.MAYADALHINAWI.CacheState.PLAYING || currentState == com.CYNEREN.MAYADALHINAWI.CacheState.STREAMING)
                                    && (!currentPlaylistIsOurs || !isCurrentlyPlaying)) {
                                // A PLAYING or STREAMING entry that is not the service's current
                                // item in this playlist becomes STOPPED.
                                owner.cacheService.setStatus(itemId, com.CYNEREN.MAYADALHINAWI.CacheState.STOPPED);
                                stateChanged = true;
                            }
                        }

                        // Worked case: the service plays this playlist's item 2 without streaming,
                        // so that entry keeps PLAYING and is set to PLAYING again. Every such set
                        // marks stateChanged, so each run refreshes the list while the item plays
                        // or is paused.
                        if (currentPlaylistIsOurs && isCurrentlyPlaying) {
                            if (owner.audioService.isPlaying()) {
                                if (owner.audioService.isStreaming()) {
                                    owner.cacheService.setStatus(itemId, com.CYNEREN.MAYADALHINAWI.CacheState.STREAMING);
                                } else {
                                    owner.cacheService.setStatus(itemId, com.CYNEREN.MAYADALHINAWI.CacheState.PLAYING);
                                }
                                stateChanged = true;
                            } else if (owner.audioService.isPaused()) {
                                owner.cacheService.setStatus(itemId, com.CYNEREN.MAYADALHINAWI.CacheState.PAUSED);
                                stateChanged = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service, only the availability check runs and playback states stay
                // as they are.
                var total = owner.playlist.size();
                for (var m = 0; m < total && !isCancelled(); m++) {
                    var item = owner.playlist.getItem(m);
                    if (item != null) {
                        var id = item.getUri();
                        if (owner.cacheService.hasItem(id)) {
                            var cache = owner.cacheService.getItem(id);
                            if (cache.isCached()) {
                                var isProtected = respectOverride ? owner.isCached(id) : false;
                                if (!isProtected) {
                                    owner.cacheService.setAvailable(id, false);
                                    stateChanged = true;
                                }
                            }
                        }
                    }
                }
            }
        } else if (owner.playlist != null) {
            var cacheService = owner.cacheService;
        }

        return new Boolean(stateChanged);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        var changed = (Boolean) result;
        // Cancelled tasks, and runs that changed nothing, skip the refresh.
        if (!isCancelled() && changed) {
            var adapter = (BaseAdapter) owner.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
