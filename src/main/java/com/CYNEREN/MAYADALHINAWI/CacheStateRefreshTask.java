/*
 * Walks the activity's playlist on a background thread and brings each item's cache-service entry
 * in line with the settings and the player state, returning whether any entry changed. A cached
 * entry loses availability unless caching is on and audio.isCached confirms its file. When a
 * player service is bound, queued entries may start downloading and stale PLAYING or STREAMING
 * entries become STOPPED. The current item is then marked PLAYING, STREAMING or PAUSED.
 * onPostExecute redraws the list on the UI thread only when the result is true.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * The audio field must be assigned before execute(), because doInBackground dereferences it
 * without a check.
 */
final class CacheStateRefreshTask extends AsyncTask {
    Audio146003 audio;

    @Override
    protected final Object doInBackground(Object[] param1) {
        boolean changed;

        // With no playlist or no cache service there is nothing to reconcile, so the result is
        // false and the list is left alone.
        if (audio.playlist == null || audio.audioCacheService == null) {
            if (audio.playlist != null) {
                AudioCacheService service = audio.audioCacheService;
            }
            changed = false;

            return new Boolean(changed);
        }

        // Both settings are read once per run, so a change made mid-walk takes effect on the next
        // run.
        boolean keepCachedItems = PlaybackSettings.isCachingEnabled();
        boolean streamingEnabled = PlaybackSettings.isAutoQueueEnabled();
        boolean changedFlag;
        int index;
        AudioItem currentItem;
        // Playback states are reconciled only while a player service is bound; the else branch
        // handles availability alone.
        if (audio.audioService != null) {
            // When the service holds another playlist, currentItem is AudioItem.empty(), so no item
            // here counts as current.
            boolean samePlaylist = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
            if (samePlaylist) {
                currentItem = audio.audioService.getCurrentItem();
            } else {
                AudioItem item = AudioItem.empty();
                currentItem = item;
            }

            int size = audio.playlist.size();
            index = 0;
            changed = false;

            // Cancellation is checked before each item, so a cancelled run stops early; AsyncTask
            // then calls onCancelled instead of onPostExecute.
            while (index < size && !this.isCancelled()) {
                AudioItem item = audio.playlist.getItem(index);
                if (item != null) {
                    String fileName = item.getUri();
                    boolean sameAs = AudioItem.isSame(item, currentItem);
                    if (audio.audioCacheService.hasItem(fileName)) {
                        CacheItem cacheItem = audio.audioCacheService.getItem(fileName);
                        boolean available = cacheItem.isCached();
                        if (available) {
                            // Example: with caching on and isCached true, the entry stays
                            // available and nothing changes; with caching off, every cached entry
                            // is made unavailable.
                            if (keepCachedItems) {
                                changedFlag = audio.isCached(fileName);
                                if (!changedFlag) {
                                    audio.audioCacheService.setAvailable(fileName, false);
                                    changed = true;
                                }
                            } else {
                                audio.audioCacheService.setAvailable(fileName, false);
                                changed = true;
                            }
                        }

                        CacheState status = cacheItem.getState();
                        // A queued entry starts downloading only when auto queue is on, it is
                        // cacheable and it is not a live stream; starting a download does not set
                        // changed.
                        if (streamingEnabled && status == CacheState.QUEUED) {
                            if (item.isCacheable()) {
                                if (!item.getTrackType().isLiveStream()) {
                                    audio.audioCacheService.startDownload(item.getUri(), false, false);
                                }
                            }
                        } else if (status == CacheState.PLAYING || status == CacheState.STREAMING) {
                            // Within the same playlist only the current item may keep PLAYING or
                            // STREAMING; under another playlist every such entry is reset to
                            // STOPPED.
                            if (samePlaylist) {
                                if (!sameAs) {
                                    audio.audioCacheService.setStatus(fileName, CacheState.STOPPED);
                                    changed = true;
                                }
                            } else {
                                audio.audioCacheService.setStatus(fileName, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }

                    // This sits outside the hasItem test, so the current item's status is set
                    // whether or not the service held it. Streaming takes precedence over PLAYING,
                    // and a player that is neither playing nor paused leaves the status as it was.
                    if (samePlaylist && sameAs) {
                        if (audio.audioService.isPlaying()) {
                            if (audio.audioService.isStreaming()) {
                                audio.audioCacheService.setStatus(fileName, CacheState.STREAMING);
                                changed = true;
                            } else {
                                audio.audioCacheService.setStatus(fileName, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (audio.audioService.isPaused()) {
                            audio.audioCacheService.setStatus(fileName, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }

                ++index;
            }
        } else {
            // Without a player service, only the availability rule used above is applied.
            int size = audio.playlist.size();
            index = 0;
            changed = false;

            while (index < size && !this.isCancelled()) {
                AudioItem item = audio.playlist.getItem(index);

                if(item != null) {
                    String fileName = item.getUri();
                    if (audio.audioCacheService.hasItem(fileName)) {
                        CacheItem cacheItem = audio.audioCacheService.getItem(fileName);

                        if (cacheItem.isCached()) {
                            if (!keepCachedItems) {
                                audio.audioCacheService.setAvailable(fileName, false);
                                changed = true;
                            } else {
                                boolean cacheProtected = audio.isCached(fileName);
                                if (!cacheProtected) {
                                    audio.audioCacheService.setAvailable(fileName, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }

                ++index;
            }
        }

        Boolean result = new Boolean(changed);
        return result;
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object param1) {
        Boolean changed;
        changed = (Boolean)param1;
        // The adapter is redrawn only when at least one entry changed and the run was not
        // cancelled.
        if (!this.isCancelled() && changed.booleanValue()) {
            BaseAdapter listAdapter = (BaseAdapter)audio.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
