/*
 * Reconciles Audio145948's cache records with the playback settings and the player state off the
 * UI thread. doInBackground walks the activity's playlist, clears cached flags that no longer
 * hold, starts queued downloads and sets playback statuses. It returns a Boolean telling whether
 * anything was written. onPostExecute refreshes the list adapter only for a true result on a task
 * that was not cancelled. The activity field must be assigned before the task runs, since
 * doInBackground reads it without a null check.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class TrackListCacheTask extends AsyncTask {
    Audio145948 activity;
    
    @Override
    protected final Object doInBackground(Object[] args) {
        boolean playlistChanged;
        AudioItem current;
        // Without a playlist or a cache service the pass does nothing and returns false.
        if ((activity.playlist != null) && (activity.cacheService != null)) {
            // The caching and auto-queue settings are read once, so all items in this pass share
            // the same answers.
            boolean online = PlaybackSettings.isCachingEnabled();
            boolean wifi = PlaybackSettings.isAutoQueueEnabled();
            if (activity.audioService != null) {
                // Statuses are applied to items only when the activity shows the same playlist as
                // the service.
                boolean servicePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                if (servicePlaylist) {
                    current = activity.audioService.getCurrentItem();
                } else {
                    current = AudioItem.empty();
                }
                int count = activity.playlist.size();
                playlistChanged = false;
                // isCancelled is checked on each step, so cancelling ends the pass early;
                // AsyncTask then calls onCancelled instead of onPostExecute.
                for (int index = 0; index < count && !isCancelled(); index++) {
                    AudioItem item = activity.playlist.getItem(index);
                    if (item != null) {
                        String url = item.getUri();
                        // For a playlist the service is not playing, each item is compared with
                        // AudioItem.empty().
                        boolean isCurrent = AudioItem.isSame(item, current);
                        if (activity.cacheService.hasItem(url)) {
                        	CacheItem cacheItem = activity.cacheService.getItem(url);
                            // A cached entry keeps its flag only when activity.isCached(url)
                            // confirms it; otherwise setAvailable(url, false) clears it and the
                            // pass reports a change.
                            if (cacheItem.isCached()) {
                                boolean keepModified = false;
                                // With caching off, the cached flag is always cleared without
                                // calling isCached.
                                if (online) {
                                    keepModified = activity.isCached(url);
                                }
                                if (!keepModified) {
                                    activity.cacheService.setAvailable(url, false);
                                    playlistChanged = true;
                                }
                            }
                            CacheState cacheItemState = cacheItem.getState();
                            // Queued entries are downloaded only with auto-queue on, and only if the
                            // item is cacheable and not a live stream.
                            if (wifi && (cacheItemState == CacheState.QUEUED)) {
                                if (item.isCacheable()) {
                                    if (!item.getTrackType().isLiveStream()) {
                                        activity.cacheService.startDownload(item.getUri(), false, false);
                                    }
                                }
                            } else if ((cacheItemState == CacheState.PLAYING) || (cacheItemState == CacheState.STREAMING)) {
                                // An entry marked playing or streaming that is not the service's
                                // current item is set to STOPPED.
                                if (!servicePlaylist || !isCurrent) {
                                    activity.cacheService.setStatus(url, CacheState.STOPPED);
                                    playlistChanged = true;
                                }
                            }
                        }
                        // This runs even when the cache has no entry for the URL. It reports a
                        // change on every pass while the current item plays or is paused, even if
                        // that status is already stored. For example, a paused current item is
                        // written as PAUSED and the result is true.
                        if (servicePlaylist && isCurrent) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.cacheService.setStatus(url, CacheState.STREAMING);                                    
                                    playlistChanged = true;
                                } else {
                                    activity.cacheService.setStatus(url, CacheState.PLAYING);
                                    playlistChanged = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.cacheService.setStatus(url, CacheState.PAUSED);
                                playlistChanged = true;
                            }
                        }
                    }
                }
            } else {
                // With no player service, only cached flags are reconciled.
                playlistChanged = false;
                int count = activity.playlist.size();
                for (int index = 0; index < count && !isCancelled(); index++) {
                    AudioItem item = activity.playlist.getItem(index);
                    if (item != null) {
                        String url = item.getUri();
                        if (activity.cacheService.hasItem(url)) {
                        	CacheItem cacheItem = activity.cacheService.getItem(url);
                            if (cacheItem.isCached()) {
                                boolean keepModified = false;
                                if (online) {
                                    keepModified = activity.isCached(url);
                                }
                                if (!keepModified) {
                                    activity.cacheService.setAvailable(url, false);
                                    playlistChanged = true;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            if (activity.playlist != null) {
                AudioCacheService cacheService = activity.cacheService;
            }
            playlistChanged = false;
        }
        // The result is true if any setAvailable or setStatus call was made during this pass.
        return (new Boolean(playlistChanged));
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        boolean changed = ((Boolean)result).booleanValue();
        // A cancelled task or an unchanged pass leaves the list as it is drawn.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
