package com.CYNEREN.MAYADALHINAWI;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that reconciles cache entries with the playlist and the playback service. It
 * returns whether any entry changed, so the list is redrawn only when needed.
 */
final class CacheSyncTask6
extends AsyncTask {
    Audio145910 owner;

    private Boolean syncCache() {
        boolean changed = false;
        // With no playlist or no cache service there is nothing to reconcile, so it reports no
        // change.
        if (this.owner.playlist == null || this.owner.audioCacheService == null) {
            return Boolean.valueOf(changed);
        }
        boolean autoDownloadEnabled = PlaybackSettings.isAutoDownloadEnabled();
        boolean autoMoveMarkedEnabled = PlaybackSettings.isAutoMoveMarkedEnabled();
        if (this.owner.audioService != null) {
            // The service's current item can only be matched when the service holds this same
            // playlist. Otherwise an empty item is used, so no entry counts as current.
            boolean currentPlaylistLoaded = this.owner.playlist.isSameAs(this.owner.audioService.getPlaylist());
            AudioItem activeItem = currentPlaylistLoaded ? this.owner.audioService.getCurrentItem() : AudioItem.empty();
            int itemCount = this.owner.playlist.size();
            // Cancellation is checked on every item, so a cancelled pass stops partway.
            for (int i = 0; i < itemCount && !this.isCancelled(); ++i) {
                CacheState cacheState;
                AudioItem item = this.owner.playlist.get(i);
                if (item == null) continue;
                String audioItemFile = item.getFile();
                boolean currentItem = item.matches(activeItem);
                if (this.owner.audioCacheService.contains(audioItemFile)) {
                    CacheItem cacheItem = this.owner.audioCacheService.get(audioItemFile);
                    // A download flag is cleared unless auto-download is on and the track is still
                    // active.
                    if (cacheItem.isDownloading() && !(autoDownloadEnabled && Audio145910.isTrackActive(this.owner, audioItemFile))) {
                        this.owner.audioCacheService.setDownloading(audioItemFile, false);
                        changed = true;
                    }
                    cacheState = cacheItem.getState();
                    // With auto-move on, a queued item that is marked and whose source is
                    // unavailable is dropped from the queue. This alone does not set changed.
                    if (autoMoveMarkedEnabled && cacheState == CacheState.QUEUED) {
                        if (item.isMarked() && !item.getSource().isAvailable()) {
                            this.owner.audioCacheService.removeFromQueue(item.getFile(), false, false);
                        }
                    } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!currentPlaylistLoaded || !currentItem)) {
                        // A playing or streaming state on anything other than the service's
                        // current item is stale.
                        this.owner.audioCacheService.setState(audioItemFile, CacheState.STOPPED);
                        changed = true;
                    }
                }
                // From here on only the current item of the loaded playlist is handled. Its state
                // mirrors the service, and streaming is checked before playing. If the service is
                // neither playing nor paused, the state is left unchanged.
                if (!currentPlaylistLoaded || !currentItem) continue;
                if (this.owner.audioService.isPlaying()) {
                    if (this.owner.audioService.isStreaming()) {
                        this.owner.audioCacheService.setState(audioItemFile, CacheState.STREAMING);
                        changed = true;
                        continue;
                    }
                    this.owner.audioCacheService.setState(audioItemFile, CacheState.PLAYING);
                    changed = true;
                    continue;
                }
                if (!this.owner.audioService.isPaused()) continue;
                this.owner.audioCacheService.setState(audioItemFile, CacheState.PAUSED);
                changed = true;
            }
        } else {
            // Without a playback service, only stale download flags are cleared.
            int itemCount = this.owner.playlist.size();
            for (int i = 0; i < itemCount && !this.isCancelled(); ++i) {
                AudioItem item = this.owner.playlist.get(i);
                if (item == null) continue;
                String audioItemFile = item.getFile();
                if (!this.owner.audioCacheService.contains(audioItemFile) || !this.owner.audioCacheService.get(audioItemFile).isDownloading() || autoDownloadEnabled && Audio145910.isTrackActive(this.owner, audioItemFile)) continue;
                this.owner.audioCacheService.setDownloading(audioItemFile, false);
                changed = true;
            }
        }
        return Boolean.valueOf(changed);
    }

    @Override
    protected final Object doInBackground(Object ... parameters) {
        return this.syncCache();
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean)result;
        // A cancelled task, or a pass with no changes, skips the adapter refresh.
        if (this.isCancelled() || !changed.booleanValue()) {
            return;
        }
        BaseAdapter adapter = (BaseAdapter)this.owner.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
