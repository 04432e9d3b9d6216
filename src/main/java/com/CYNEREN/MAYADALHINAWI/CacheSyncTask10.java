/*
 * Reconciles each playlist entry's cache record with the caching settings and the playback service
 * on a background thread, then refreshes the list if anything changed. doInBackground returns a
 * Boolean that turns true once any availability or status is written, and onPostExecute reads it
 * to decide on notifyDataSetChanged. The audio field is read without a null check, so it must be
 * set before execute. Without a playlist or cache service nothing is touched and false is
 * returned.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask10 extends AsyncTask<Object, Object, Object> {

    Audio145950 audio;

    @Override
    protected final Object doInBackground(Object objs[]) {
        boolean refresh = false;
        if (audio.playlist != null && audio.audioCacheService != null) {
            // The local names are crossed: playQueued holds isCachingEnabled and cachePlayed holds
            // isAutoQueueEnabled.
            boolean playQueued = PlaybackSettings.isCachingEnabled();
            boolean cachePlayed = PlaybackSettings.isAutoQueueEnabled();
            if (audio.audioService != null) {
                // When the shown playlist is not the service's, the active-item block below is
                // skipped for every entry, and every PLAYING or STREAMING entry is reset to
                // STOPPED.
                boolean currentPlaylist = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
                AudioItem activeItem;
                if (currentPlaylist) {
                    activeItem = audio.audioService.getCurrentItem();
                } else {
                    activeItem = AudioItem.empty();
                }
                int songCount = audio.playlist.size();
                // isCancelled is checked before each entry, so a cancel stops the pass between
                // entries, and changes already written stay.
                for (int filenameIndex = 0; filenameIndex < songCount && !isCancelled(); filenameIndex++) {
                    AudioItem audioItem = audio.playlist.getItem(filenameIndex);
                    if (audioItem != null) {
                        boolean isActiveItem;
                        String filename = audioItem.getUri();
                        if (AudioItem.isSame(audioItem, activeItem)) {
                            isActiveItem = true;
                        } else {
                            isActiveItem = false;
                        }
                        if (audio.audioCacheService.hasItem(filename)) {
                            AudioCacheService audiocacheservice = audio.audioCacheService;
                            CacheItem cacheitem = audiocacheservice.getItem(filename);
                            // An available entry is marked unavailable unless caching is on and its
                            // file is cached.
                            if (cacheitem.isCached() && !(playQueued && audio.isCached(filename))) {
                                audio.audioCacheService.setAvailable(filename, false);
                                refresh = true;
                            }
                            CacheState cachestate = cacheitem.getState();
                            // With auto queue on, a queued entry starts downloading only if it is
                            // cacheable and not a live stream.
                            if (cachePlayed && cachestate == CacheState.QUEUED) {
                                if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                                    audio.audioCacheService.startDownload(audioItem.getUri(), false, false);
                                }
                            } else if (cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) {
                                // Only the active item of the service's current playlist keeps
                                // PLAYING or STREAMING. Example: item 3 was streaming and item 5
                                // is now active, so item 3 becomes STOPPED.
                                if (!currentPlaylist || !isActiveItem) {
                                    audio.audioCacheService.setStatus(filename, CacheState.STOPPED);
                                    refresh = true;
                                }
                            }
                        }
                        // This runs whether or not the cache has an entry for the file, and after
                        // the checks above, so the active item's status is rewritten from live
                        // player state: streaming gives STREAMING, playing gives PLAYING, paused
                        // gives PAUSED, and otherwise the status is left as is.
                        if (currentPlaylist && isActiveItem) {
                            if (audio.audioService.isPlaying()) {
                                if (audio.audioService.isStreaming()) {
                                    audio.audioCacheService.setStatus(filename, CacheState.STREAMING);
                                    refresh = true;
                                } else {
                                    audio.audioCacheService.setStatus(filename, CacheState.PLAYING);
                                    refresh = true;
                                }
                            } else if (audio.audioService.isPaused()) {
                                audio.audioCacheService.setStatus(filename, CacheState.PAUSED);
                                refresh = true;
                            }
                        }
                    }
                }

            } else {
                // Without a playback service only availability is corrected; no status is changed.
                int songCount = audio.playlist.size();
                for (int filenameIndex = 0; filenameIndex < songCount && !isCancelled(); filenameIndex++) {
                    AudioItem audioItem = audio.playlist.getItem(filenameIndex);
                    if (audioItem != null) {
                        String filename = audioItem.getUri();
                        if (audio.audioCacheService.hasItem(filename)) {
                            CacheItem cacheitem = audio.audioCacheService
                                .getItem(filename);
                            if (cacheitem.isCached() && !(playQueued && audio.isCached(filename))) {
                                audio.audioCacheService.setAvailable(filename, false);
                                refresh = true;
                            }
                        }
                    }
                }

            }
        } else if (audio.playlist != null) {
            AudioCacheService audiocacheservice1 = audio.audioCacheService;
        }
        // Stays false when nothing was written, including when the cache service is null.
        return Boolean.valueOf(refresh);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changedFlag = (Boolean)result;
        // Only a task that was not cancelled and wrote something refreshes the list, and the list
        // adapter must be a BaseAdapter for the cast.
        if (!isCancelled() && changedFlag.booleanValue()) {
            BaseAdapter baseadapter = (BaseAdapter)audio.getListAdapter();
            if (baseadapter != null) {
                baseadapter.notifyDataSetChanged();
            }
        }
    }


}
