/*
 * Reconciles an Audio146014 screen's playlist with its cache and playback services on a background
 * thread. Each item's cached flag is checked with screen.isCached, queued entries may be
 * downloaded, stale playing entries are stopped, and the service's state is copied onto its
 * current track. doInBackground returns whether any entry changed, and onPostExecute redraws the
 * list only for an uncancelled run that changed something. The screen field must be set before
 * execute.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask4 extends AsyncTask {

    /**
     * Read off the UI thread and again in onPostExecute; it must be non-null when the task runs.
     */
    Audio146014 screen;

    protected final Object doInBackground(Object[] params) {
        boolean updated = false;
        // A missing playlist or cache service skips all work and yields false.
        if (!(screen.playlist != null && screen.cacheService != null)) {
            if (screen.playlist != null) {
                AudioCacheService cacheService = screen.cacheService;
            }
        } else {
            // validateHtml comes from isCachingEnabled and cacheEnabled from isAutoQueueEnabled;
            // both are read once per run.
            boolean validateHtml = PlaybackSettings.isCachingEnabled();
            boolean cacheEnabled = PlaybackSettings.isAutoQueueEnabled();
            AudioItem currentItem;
            if (screen.audioService != null) {
                Playlist serviceList = screen.audioService.getPlaylist();
                boolean isCurrentList = screen.playlist.isSamePlaylist(serviceList);
                // For another playlist, isCurrentList is false, so every PLAYING or STREAMING
                // entry is stopped and none receives the service's state.
                currentItem = isCurrentList
                        ? screen.audioService.getCurrentItem()
                        : AudioItem.empty();

                int itemCount = screen.playlist.size();
                // Cancellation is checked before each item, so a cancel ends the walk early but
                // keeps changes already sent to the cache service.
                for (int i = 0; i < itemCount && !isCancelled(); i++) {
                    AudioItem item = screen.playlist.getItem(i);
                    if (item == null) continue;

                    String address = item.getUri();
                    boolean matchesCurrent = AudioItem.isSame(item, currentItem);

                    if (screen.cacheService.hasItem(address)) {
                        CacheItem cacheItem = screen.cacheService.getItem(address);

                        // A cached entry that fails the check is marked unavailable
                        if (cacheItem.isCached()) {
                            // With the check setting off, isCached is never called, and every cached
                            // entry is marked unavailable.
                            boolean changedHtml = validateHtml
                                    && screen.isCached(address);
                            if (!changedHtml) {
                                screen.cacheService.setAvailable(address, false);
                                updated = true;
                            }
                        }

                        // With cacheEnabled off, a QUEUED entry falls through to the else-if and
                        // is left alone, being neither PLAYING nor STREAMING.
                        CacheState itemState = cacheItem.getState();

                        // Queued entries are downloaded when auto-download is on
                        if (cacheEnabled && itemState == CacheState.QUEUED) {
                            // Live streams or non-downloadable items are never downloaded. A
                            // started download does not set updated.
                            if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                                screen.cacheService.startDownload(item.getUri(), false, false);
                            }
                        }
                        // Entries still marked as playing that are not the current track are stopped
                        else if (itemState == CacheState.PLAYING || itemState == CacheState.STREAMING) {
                            // Example: the service is on this playlist with item 3 current and
                            // item 0 still STREAMING. Item 0 is set to STOPPED and updated becomes
                            // true.
                            if (!isCurrentList || !matchesCurrent) {
                                screen.cacheService.setStatus(address, CacheState.STOPPED);
                                updated = true;
                            }
                        }
                    }

                    // Mirror the service's playback state on the current track
                    if (isCurrentList && matchesCurrent) {
                        // Mirroring runs after the stop step and whether or not the cache holds
                        // the address, so the current item ends with the service's state. A
                        // service that is neither playing nor paused leaves it unchanged.
                        if (screen.audioService.isPlaying()) {
                            if (screen.audioService.isStreaming()) {
                                screen.cacheService.setStatus(address, CacheState.STREAMING);
                                updated = true;
                            } else {
                                screen.cacheService.setStatus(address, CacheState.PLAYING);
                                updated = true;
                            }
                        } else if (screen.audioService.isPaused()) {
                            screen.cacheService.setStatus(address, CacheState.PAUSED);
                            updated = true;
                        }
                    }
                }
            } else {
                // Without the audio service only the cached flags are checked
                int itemCount = screen.playlist.size();
                // Only the availability step runs here; no download starts and no status is set.
                for (int i = 0; i < itemCount && !isCancelled(); i++) {
                    AudioItem item = screen.playlist.getItem(i);
                    if (item == null) continue;

                    String address = item.getUri();

                    if (screen.cacheService.hasItem(address)) {
                        CacheItem cacheItem = screen.cacheService.getItem(address);
                        if (cacheItem.isCached()) {
                            boolean changedHtml = validateHtml && screen.isCached(address);
                            if (!changedHtml) {
                                screen.cacheService.setAvailable(address, false);
                                updated = true;
                            }
                        }
                    }
                }
            }
        }
        // Boxed for the untyped AsyncTask; onPostExecute casts it back to Boolean.
        return new Boolean(updated);
    }

    protected final void onCancelled() {
        // intentionally empty
    }

    protected final void onPostExecute(Object result) {
        Boolean updated = (Boolean) result;
        // This means not cancelled and updated: a cancelled run, or one with no change, leaves the
        // list as drawn.
        if (!(isCancelled() || !updated.booleanValue())) {
            BaseAdapter adapter = (BaseAdapter) screen.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
