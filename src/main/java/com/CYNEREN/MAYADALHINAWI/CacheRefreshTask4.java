/*
 * Reconciles the cache entries of an Audio146013 screen's playlist with its playback service on a
 * background thread, then redraws the list if any entry changed. doInBackground walks the playlist
 * in order and does four things. It marks cached entries unavailable when the audio check fails,
 * starts downloads for queued entries, stops stale playing entries, and copies the service's
 * playing, streaming or paused state onto its current track. It returns whether anything changed,
 * and onPostExecute uses that to decide on notifyDataSetChanged. The screen field must be set
 * before execute.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask4 extends AsyncTask {

    /**
     * Read on the background thread and again in onPostExecute; a null screen makes doInBackground
     * throw.
     */
    Audio146013 screen;

    protected final Object doInBackground(Object[] params) {
        boolean changed = false;

        // Without both a playlist and a cache service, no entry is touched and the task returns
        // false.
        if (!(screen.playlist != null && screen.cacheService != null)) {
            if (screen.playlist != null) {
                AudioCacheService service = screen.cacheService;
            }
        } else {
            // Both settings are read once, so one run uses the same values for every item.
            boolean hasHtmlSupport = PlaybackSettings.isCachingEnabled();
            boolean autoDownload = PlaybackSettings.isAutoQueueEnabled();

            if (screen.audioService != null) {
                Playlist servicePlaylist = screen.audioService.getPlaylist();
                boolean serviceMatch = screen.playlist.isSamePlaylist(servicePlaylist);
                // When the playlists differ, every PLAYING or STREAMING entry is stopped below and
                // no entry receives the service's state, since both steps test serviceMatch.
                AudioItem currentFromService = serviceMatch
                        ? screen.audioService.getCurrentItem()
                        : AudioItem.empty();

                int count = screen.playlist.size();
                for (int index = 0; index < count; index++) {
                    // Cancelling stops the walk before the next item; changes already made to
                    // earlier items stay in the cache service.
                    if (isCancelled()) break;

                    AudioItem playlistItem = screen.playlist.getItem(index);
                    if (playlistItem == null) continue;

                    String url = playlistItem.getUri();
                    boolean isCurrentTrack = AudioItem.isSame(playlistItem, currentFromService);

                    if (screen.cacheService.hasItem(url)) {
                        CacheItem cacheItem = screen.cacheService.getItem(url);

                        // A cached entry that fails the check is marked unavailable
                        if (cacheItem.isCached()) {
                            // isAudioCached runs only when caching is on. With caching off, or with
                            // its file gone from disk, a cached entry is marked unavailable.
                            boolean htmlStale = hasHtmlSupport
                                    && screen.isAudioCached(url);
                            if (!htmlStale) {
                                screen.cacheService.setAvailable(url, false);
                                changed = true;
                            }
                        }

                        // With auto-download off, a QUEUED entry reaches the else-if, which leaves
                        // it alone since it is neither PLAYING nor STREAMING.
                        CacheState state = cacheItem.getState();

                        // Queued entries are downloaded when auto-download is on
                        if (autoDownload && state == CacheState.QUEUED) {
                            // Live and non-cacheable items are never sent to download.
                            // startDownload does not set changed, so it causes no redraw by
                            // itself.
                            if (playlistItem.isCacheable() && !playlistItem.getTrackType().isLiveStream()) {
                                screen.cacheService.startDownload(
                                        playlistItem.getUri(), false, false);
                            }
                        }
                        // Entries still marked as playing that are not the current track are stopped
                        else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                            // Example: the service is on this playlist with track 2 current and
                            // track 1 still PLAYING. Track 1 becomes STOPPED, and track 2 keeps
                            // its state and is set again below.
                            if (!serviceMatch || !isCurrentTrack) {
                                screen.cacheService.setStatus(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }

                    // Mirror the service's playback state on the current track
                    if (serviceMatch && isCurrentTrack) {
                        // This runs after the stop step and even when the cache has no entry for
                        // the URL. A service that is neither playing nor paused leaves the status
                        // as it is.
                        if (screen.audioService.isPlaying()) {
                            if (screen.audioService.isStreaming()) {
                                screen.cacheService.setStatus(url, CacheState.STREAMING);
                                changed = true;
                            } else {
                                screen.cacheService.setStatus(url, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (screen.audioService.isPaused()) {
                            screen.cacheService.setStatus(url, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            } else {
                // Without the audio service only the cached flags are checked
                int count = screen.playlist.size();
                // This loop repeats only the availability step; without the service, no download
                // starts and no status is set.
                for (int index = 0; index < count; index++) {
                    if (isCancelled()) break;

                    AudioItem playlistItem = screen.playlist.getItem(index);
                    if (playlistItem == null) continue;

                    String url = playlistItem.getUri();

                    if (screen.cacheService.hasItem(url)) {
                        CacheItem cacheItem = screen.cacheService.getItem(url);
                        if (cacheItem.isCached()) {
                            boolean htmlStale = hasHtmlSupport
                                    && screen.isAudioCached(url);
                            if (!htmlStale) {
                                screen.cacheService.setAvailable(url, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }

        // Boxed because the task is an untyped AsyncTask; onPostExecute casts it back.
        return new Boolean(changed);
    }

    /**
     * A cancelled run leaves the list as is; cache changes made before cancelling are kept.
     */
    protected final void onCancelled() {
        // intentionally empty
    }

    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        if (!isCancelled()) {
            if (changed.booleanValue()) {
                BaseAdapter adapter = (BaseAdapter) screen.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
