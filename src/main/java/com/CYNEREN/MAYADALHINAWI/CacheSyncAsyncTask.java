/*
 * Off the main thread, walks the activity's playlist and corrects each item's entry in the cache
 * service, then on the main thread calls notifyDataSetChanged when any entry changed. It reads the
 * activity's playlist, cacheService and audioService, and it writes only through cacheService.
 * Without an audio service it can only clear stale cached flags. With one it also sets STOPPED,
 * PLAYING, STREAMING or PAUSED from playback. Each loop step checks isCancelled, so a cancelled
 * run stops early.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Reconciles the cache entries of the playlist with the current playback state;
// the result tells whether the list needs to be redrawn.
final class CacheSyncAsyncTask extends AsyncTask {
    /**
     * No constructor sets this field and it is dereferenced without a null check, so it has to be
     * assigned before the task runs.
     */
    Audio145990 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;

        if (activity.playlist != null && activity.cacheService != null) {
            // Both settings are read once per run, so a change made during the loop takes effect
            // on the next run.
            boolean a = PlaybackSettings.isCachingEnabled();
            boolean b = PlaybackSettings.isAutoQueueEnabled();

            if (activity.audioService != null) {
                Playlist currentPlaylist = activity.audioService.getPlaylist();
                // When the service plays a different playlist, flag1 is false, so every entry left
                // PLAYING or STREAMING is set to STOPPED and no item gets a play state.
                boolean flag1 = activity.playlist.isSamePlaylist(currentPlaylist);
                AudioItem currentItem = flag1 ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = activity.playlist.size();
                changed = false;

                // The size is read once, and a cancelled task leaves the loop early but still
                // returns the changes made so far.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item == null) continue;

                    String fileName = item.getUri();
                    boolean isCurrentItem = AudioItem.isSame(item, currentItem);

                    if (activity.cacheService.hasItem(fileName)) {
                        CacheItem cacheItem = activity.cacheService.getItem(fileName);

                        // The cached flag is cleared when caching is off, or when the cached
                        // file is gone.
                        if (cacheItem.isCached() && (!a || !activity.isCachedFile(fileName))) {
                            activity.cacheService.setAvailable(fileName, false);
                            changed = true;
                        }

                        CacheState state = cacheItem.getState();

                        // With auto-queue on, a queued cacheable item that is not a live stream
                        // starts downloading; this alone does not mark the list as changed.
                        if (b && state == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                                activity.cacheService.startDownload(item.getUri(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
                                && (!flag1 || !isCurrentItem)) {
                            activity.cacheService.setStatus(fileName, CacheState.STOPPED);
                            changed = true;
                        }
                    }

                    // This runs whether or not the item has a cache entry. A playing or paused
                    // current item marks a change on every run, so the list is redrawn each time
                    // during playback, while a current item that is neither playing nor paused
                    // keeps its state.
                    if (flag1 && isCurrentItem) {
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                activity.cacheService.setStatus(fileName, CacheState.STREAMING);
                                changed = true;
                            } else {
                                activity.cacheService.setStatus(fileName, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (activity.audioService.isPaused()) {
                            activity.cacheService.setStatus(fileName, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            } else {
                // Without an audio service no item can be current, so only the cached flags are
                // checked.
                int count = activity.playlist.size();
                changed = false;

                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item == null) continue;

                    String fileName = item.getUri();
                    if (activity.cacheService.hasItem(fileName)) {
                        CacheItem cacheItem = activity.cacheService.getItem(fileName);
                        if (cacheItem.isCached() && (!a || !activity.isCachedFile(fileName))) {
                            activity.cacheService.setAvailable(fileName, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }
            changed = false;
        }

        // The raw AsyncTask passes results as Object, so the flag is boxed here and cast back in
        // onPostExecute; it is never null.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() { }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        if (isCancelled()) return;

        // A false result leaves the adapter alone, and a missing adapter drops the redraw.
        if (changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
