package com.CYNEREN.MAYADALHINAWI;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Async task that reconciles the cache state with the current service state,
 * removing cache entries for items that no longer need them and fixing state
 * inconsistencies.
 */
final class RemoteCacheStateSyncTask extends
        AsyncTask {

    /**
     * Must be set before execute(); doInBackground reads it without a null check.
     */
    Audio145997 owner;

    /**
     * Nothing to undo: the loops poll isCancelled() per item and stop early.
     */
    @Override
    protected void onCancelled() {
    }

    /**
     * Runs off the UI thread. Returns true when an entry was removed or a state was set, so the
     * list must be redrawn.
     */
    @Override
    protected Object doInBackground(final Object... args) {
        boolean listChanged = false;

        if ((owner.playlist != null) && (owner.cacheService != null)) {
            // Check if caching or streaming is enabled
            final boolean cachingEnabled = PlaybackSettings.isCachingEnabled();
            final boolean streamingEnabled = PlaybackSettings.isAutoQueueEnabled();

            if (owner.audioService != null) {
                final Playlist servicePlaylist = owner.audioService
                        .getPlaylist();
                // When the service holds another playlist, no item counts as playing, so every
                // PLAYING or STREAMING entry is reset to STOPPED.
                final boolean playlistIsLoaded = owner.playlist.isSamePlaylist(servicePlaylist);
                AudioItem playingItem;

                if (playlistIsLoaded) {
                    // Get the playing audio item to compare to the
                    // files in the cache
                    playingItem = owner.audioService
                            .getCurrentItem();
                } else {
                    playingItem = AudioItem.empty();
                }

                final int playlistCount = owner.playlist.size();

                // Examine each item in the playlist
                for (int i = 0; (i < playlistCount) && !isCancelled(); i++) {
                    final AudioItem playlistItem = owner.playlist
                            .getItem(i);

                    // Null slots are skipped instead of ending the pass.
                    if (playlistItem == null) {
                        continue;
                    }

                    final String id = playlistItem.getUri();
                    final boolean isPlayingItem = AudioItem.isSame(playlistItem,
                            playingItem);

                    // If item is in the cache then examine its state
                    if (owner.cacheService.hasItem(id)) {
                        final CacheItem cacheItem = owner.cacheService.getItem(id);

                        // Unless "Keep in cache" is enabled for the item,
                        // remove it from the cache
                        if (cacheItem.isCached()) {
                            // Removed when caching is off, or when this item is not marked to be
                            // kept.
                            if (!cachingEnabled
                                    || !owner
                                            .isCached(id)) {
                                owner.cacheService.setAvailable(id,
                                        false);
                                listChanged = true;
                            }
                        }

                        // cacheItem was fetched before any removal above, so a just-removed entry
                        // still goes through these state checks.
                        final CacheState state = cacheItem.getState();

                        if (streamingEnabled
                                && (state == CacheState.QUEUED)) {
                            // A queued item that can be cached and is not a live stream starts
                            // downloading; this does not set listChanged.
                            if (playlistItem.isCacheable()
                                    && !playlistItem.getTrackType()
                                            .isLiveStream()) {
                                owner.cacheService
                                        .startDownload(playlistItem.getUri(),
                                                false, false);
                            }
                        } else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING))
                                && (!playlistIsLoaded || !isPlayingItem)) {
                            // Items in the process of streaming or playing
                            // but not the current item must be in the wrong
                            // state and should be changed to stopped
                            owner.cacheService.setStatus(id,
                                    CacheState.STOPPED);
                            listChanged = true;
                        }
                    }

                    // The playing item's state is set even without a cache entry, and listChanged
                    // is true on every pass while playing or paused, so the list redraws each run.
                    if (playlistIsLoaded && isPlayingItem) {
                        if (owner.audioService
                                .isPlaying()) {
                            if (owner.audioService
                                    .isStreaming()) {
                                owner.cacheService
                                        .setStatus(id,
                                                CacheState.STREAMING);
                                listChanged = true;
                            } else {
                                owner.cacheService
                                        .setStatus(id,
                                                CacheState.PLAYING);
                                listChanged = true;
                            }
                        } else if (owner.audioService
                                .isPaused()) {
                            owner.cacheService
                                    .setStatus(id,
                                            CacheState.PAUSED);
                            listChanged = true;
                        }
                    }
                }
            } else {
                // The audio service is not bound, so no item states are
                // updated. Items without "Keep in cache" are removed.
                final int playlistCount = owner.playlist.size();

                // Same removal rule as the bound branch; no state is corrected without the
                // service.
                for (int i = 0; (i < playlistCount) && !isCancelled(); i++) {
                    final AudioItem playlistItem = owner.playlist
                            .getItem(i);

                    if (playlistItem == null) {
                        continue;
                    }

                    final String id = playlistItem.getUri();

                    if (owner.cacheService.hasItem(id)) {
                        final CacheItem cacheItem = owner.cacheService.getItem(id);

                        // If "Keep in cache" is not enabled for this item,
                        // or caching is not enabled at all, then remove it from
                        // the cache
                        if (cacheItem.isCached()) {
                            if (!cachingEnabled
                                    || !owner
                                            .isCached(id)) {
                                owner.cacheService.setAvailable(id,
                                        false);
                                listChanged = true;
                            }
                        }
                    }
                }
            }
        } else if (owner.playlist != null) {
            AudioCacheService cacheService = owner.cacheService;
        }

        // Always non-null; onPostExecute unboxes it without a check.
        return new Boolean(listChanged);
    }

    @Override
    protected void onPostExecute(final Object result) {
        final Boolean changed = (Boolean) result;
        // A task cancelled after its loop finished does not refresh the list.
        if (!isCancelled()) {
            if (changed.booleanValue()) {
                // The list adapter must be a BaseAdapter for the cast below.
                final ListAdapter adapter = owner.getListAdapter();

                if (adapter != null) {
                    ((BaseAdapter) adapter).notifyDataSetChanged();
                }
            }
        }
    }
}
