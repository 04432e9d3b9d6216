package com.CYNEREN.MAYADALHINAWI;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that syncs the track list's cache entries with the cache and player services. It
 * reports whether any row may need redrawing.
 */
final class TrackListCacheTask extends AsyncTask {
    TrackListActivity activity;
    
    @Override
    protected final Object doInBackground(Object[] args) {
        boolean playlistChanged;
        AudioItem current;
        // Without a playlist and a bound cache service, nothing is reconciled and false is
        // returned.
        if ((activity.playlist != null) && (activity.audioCacheService != null)) {
            // Online and wifi are read once, so all items in this pass share the same answers.
            boolean online = NetworkUtil.isOnline();
            boolean wifi = NetworkUtil.isWifi();
            if (activity.audioService != null) {
                // The service's state is trusted only when it holds this same playlist. Otherwise
                // AudioItem.empty() is the current item, and every playing or streaming entry is
                // stopped below.
                boolean servicePlaylist = activity.playlist.isSame(activity.audioService.getPlaylist());
                if (servicePlaylist) {
                    current = activity.audioService.getCurrentItem();
                } else {
                    current = AudioItem.empty();
                }
                int count = activity.playlist.size();
                playlistChanged = false;
                // The cancel check runs per item. Earlier cache writes are kept when the loop
                // stops early.
                for (int index = 0; index < count && !isCancelled(); index++) {
                    AudioItem item = activity.playlist.get(index);
                    if (item != null) {
                        String url = item.getUrl();
                        boolean isCurrent = item.isSameItem(current);
                        if (activity.audioCacheService.contains(url)) {
                        	CacheItem cacheItem = activity.audioCacheService.get(url);
                            if (cacheItem.isModified()) {
                                boolean keepModified = false;
                                // When offline, the modified flag is always cleared without
                                // calling hasChangedHtml.
                                if (online) {
                                    keepModified = activity.hasChangedHtml(url);
                                }
                                if (!keepModified) {
                                    activity.audioCacheService.setModified(url, false);
                                    playlistChanged = true;
                                }
                            }
                            CacheState cacheItemState = cacheItem.getState();
                            // Queued entries are downloaded only on wifi, and only if the item is
                            // downloadable and not local.
                            if (wifi && (cacheItemState == CacheState.QUEUED)) {
                                if (item.isDownloadable()) {
                                    if (!item.getLocation().isLocal()) {
                                        activity.audioCacheService.download(item.getUrl(), false, false);
                                    }
                                }
                            } else if ((cacheItemState == CacheState.PLAYING) || (cacheItemState == CacheState.STREAMING)) {
                                // Any entry other than the service's current item loses a PLAYING
                                // or STREAMING mark and becomes STOPPED.
                                if (!servicePlaylist || !isCurrent) {
                                    activity.audioCacheService.setState(url, CacheState.STOPPED);
                                    playlistChanged = true;
                                }
                            }
                        }
                        // The service's live state is written last and wins over the check above,
                        // even for an uncached item. If the service is neither playing nor paused,
                        // the entry stays as it is.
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
                // With no player service, only modified flags are reconciled.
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
        // Boxed for the raw AsyncTask, which hands it to onPostExecute as Object.
        return (new Boolean(playlistChanged));
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        boolean changed = ((Boolean)result).booleanValue();
        // Skipped when cancelled. Otherwise the adapter is notified only on a change.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
