/*
 * Reconciles PlaylistActivity's cache records with network and playback state off the UI thread.
 * doInBackground walks the activity's playlist, clears stale modified flags, starts queued
 * downloads and moves entries into STOPPED, PLAYING, STREAMING or PAUSED. It returns a Boolean
 * telling whether anything was written. onPostExecute refreshes the list adapter only on a true
 * result. The activity field must be assigned before the task runs, since doInBackground reads it
 * without a null check.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistCacheTask extends AsyncTask {
    PlaylistActivity activity;
    
    @Override
    protected final Object doInBackground(Object[] args) {
        boolean playlistChanged;
        AudioItem current;
        // Without a playlist or a cache service there is nothing to reconcile, and the result is
        // false.
        if ((activity.playlist != null) && (activity.audioCacheService != null)) {
            // Network state is read once, so every item in this pass sees the same answers.
            boolean online = NetworkUtil.isOnline();
            boolean wifi = NetworkUtil.isWifi();
            if (activity.audioService != null) {
                // Playback state is applied to items only when the activity shows the same
                // playlist as the service.
                boolean servicePlaylist = activity.playlist.isSame(activity.audioService.getPlaylist());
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
                    AudioItem item = activity.playlist.get(index);
                    if (item != null) {
                        String url = item.getUrl();
                        boolean isCurrent = item.isSameItem(current);
                        if (activity.audioCacheService.contains(url)) {
                        	CacheItem cacheItem = activity.audioCacheService.get(url);
                            if (cacheItem.isModified()) {
                                // The modified flag survives only when the device is online and
                                // hasChangedHtml reports a change. For example, offline, a
                                // modified entry is reset to false and the pass reports a change.
                                boolean keepModified = false;
                                if (online) {
                                    keepModified = activity.hasChangedHtml(url);
                                }
                                if (!keepModified) {
                                    activity.audioCacheService.setModified(url, false);
                                    playlistChanged = true;
                                }
                            }
                            CacheState cacheItemState = cacheItem.getState();
                            // Queued entries start a download only on wifi, and only for
                            // downloadable items whose location is not local. Without wifi, a
                            // queued entry is left as it is.
                            if (wifi && (cacheItemState == CacheState.QUEUED)) {
                                if (item.isDownloadable()) {
                                    if (!item.getLocation().isLocal()) {
                                        activity.audioCacheService.download(item.getUrl(), false, false);
                                    }
                                }
                            } else if ((cacheItemState == CacheState.PLAYING) || (cacheItemState == CacheState.STREAMING)) {
                                // An entry marked playing or streaming that is not the service's
                                // current item is set to STOPPED.
                                if (!servicePlaylist || !isCurrent) {
                                    activity.audioCacheService.setState(url, CacheState.STOPPED);
                                    playlistChanged = true;
                                }
                            }
                        }
                        // This runs whether or not the cache holds the URL. It reports a change on
                        // every pass while the current item plays or is paused, even if that state
                        // was already stored. For example, a playing current item that is streamed
                        // is written as STREAMING and the result is true.
                        if (servicePlaylist && isCurrent) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setState(url, CacheState.STREAMING);                                    
                                    playlistChanged = true;
                                } else {
                                    activity.audioCacheService.setState(url, CacheState.PLAYING);
                                    playlistChanged = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setState(url, CacheState.PAUSED);
                                playlistChanged = true;
                            }
                        }
                    }
                }
            } else {
                // Without a player service, only the modified flags are reconciled; playback
                // states are left as they are.
                playlistChanged = false;
                int count = activity.playlist.size();
                for (int index = 0; index < count && !isCancelled(); index++) {
                    AudioItem item = activity.playlist.get(index);
                    if (item != null) {
                        String url = item.getUrl();
                        if (activity.audioCacheService.contains(url)) {
                        	CacheItem cacheItem = activity.audioCacheService.get(url);
                            if (cacheItem.isModified()) {
                                boolean keepModified = false;
                                if (online) {
                                    keepModified = activity.hasChangedHtml(url);
                                }
                                if (!keepModified) {
                                    activity.audioCacheService.setModified(url, false);
                                    playlistChanged = true;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            if (activity.playlist != null) {
                AudioCacheService cacheService = activity.audioCacheService;
            }
            playlistChanged = false;
        }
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
