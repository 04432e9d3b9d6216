package com.CYNEREN.MAYADALHINAWI;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that reconciles cache entries with the playlist and the playback service. It
 * returns a Boolean telling whether the list must be redrawn.
 */
final class CacheSyncTask7 extends AsyncTask {

    /**
     * Must be assigned before execute, because doInBackground dereferences it without a check.
     */
    Audio145912 player;                    // Parent audio player

    // Sync cached item states with the playlist and current playback
    @Override
    protected Object doInBackground(Object[] params) {
        boolean playlistChanged;

        // With no playlist or no cache service nothing is touched and false is returned.
        if (player.playlist != null && player.cacheService != null) {
            boolean keepCached = PlaybackSettings.isCachingEnabled();
            boolean autoDownloadEnabled = PlaybackSettings.isAutoQueueEnabled();

            if (player.audioService != null) {
                // Items count as the current track only when this playlist matches the service's.
                // Otherwise AudioItem.empty() is used as the match target.
                boolean isActivePlaylist =
                        player.playlist.isSamePlaylist(player.audioService.getPlaylist());
                AudioItem lastTrack = isActivePlaylist
                        ? player.audioService.getCurrentItem() : AudioItem.empty();

                int count = player.playlist.size();
                playlistChanged = false;
                // isCancelled is checked before each item. Changes already made to earlier items
                // remain.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = player.playlist.getItem(i);
                    if (item != null) {
                        String fileName = item.getUri();
                        boolean matchesCurrent = AudioItem.isSame(item, lastTrack);
                        boolean newTrack = isActivePlaylist && matchesCurrent;

                        if (player.cacheService.hasItem(fileName)) {
                            CacheItem cacheItem = player.cacheService.getItem(fileName);
                            // Cached entries are marked unavailable unless keepCached is on and
                            // the cached file is still there.
                            if (cacheItem.isCached() && !(keepCached && player.isCached(fileName))) {
                                player.cacheService.setAvailable(fileName, false);
                                playlistChanged = true;
                            }

                            // With auto-download on, a QUEUED entry resumes only if the item is
                            // cacheable and not a live stream. A PLAYING or STREAMING entry that
                            // is not the current track is reset to STOPPED, so at most one item
                            // shows as active.
                            CacheState status = cacheItem.getState();
                            if (autoDownloadEnabled && status == CacheState.QUEUED) {
                                // Resume queued download
                                if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                                    player.cacheService.startDownload(item.getUri(), false, false);
                                }
                            } else if ((status == CacheState.PLAYING || status == CacheState.STREAMING)
                                    && !newTrack) {
                                // Only the current track can be active; reset all others
                                player.cacheService.setStatus(fileName, CacheState.STOPPED);
                                playlistChanged = true;
                            }
                        }

                        // Mark the current track with the service's state
                        if (newTrack) {
                            // The current track takes the service's state even without a cache
                            // entry. A stopped service leaves its status unchanged.
                            if (player.audioService.isPlaying()) {
                                if (player.audioService.isStreaming()) {
                                    player.cacheService.setStatus(fileName, CacheState.STREAMING);
                                    playlistChanged = true;
                                } else {
                                    player.cacheService.setStatus(fileName, CacheState.PLAYING);
                                    playlistChanged = true;
                                }
                            } else if (player.audioService.isPaused()) {
                                player.cacheService.setStatus(fileName, CacheState.PAUSED);
                                playlistChanged = true;
                            }
                        }
                    }
                }
            } else {
                // Without the audio service only the cached-entry rule applies, and no status is
                // reset.
                int count = player.playlist.size();
                playlistChanged = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = player.playlist.getItem(i);
                    if (item != null) {
                        String fileName = item.getUri();
                        if (player.cacheService.hasItem(fileName)
                                && player.cacheService.getItem(fileName).isCached()
                                && !(keepCached && player.isCached(fileName))) {
                            player.cacheService.setAvailable(fileName, false);
                            playlistChanged = true;
                        }
                    }
                }
            }
        } else {
            playlistChanged = false;
        }

        return new Boolean(playlistChanged);
    }

    // Nothing to do on cancel
    @Override
    protected void onCancelled() {
        // Task was cancelled - no UI update needed
    }

    // Refresh UI if needed
    @Override
    protected void onPostExecute(Object result) {
        Boolean playlistChanged = (Boolean) result;
        // A cancelled pass never redraws, and only a pass that changed something notifies the
        // adapter.
        if (!isCancelled() && playlistChanged.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) player.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
