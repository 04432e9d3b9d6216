package com.CYNEREN.MAYADALHINAWI;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Reconciles cache entries with the playlist and the playback service off the UI thread. The
 * returned flag decides whether the list is redrawn.
 */
final class CacheStatusTask
extends AsyncTask {
    Audio145911 owner;

    private Boolean refreshCache() {
        boolean changed = false;
        // With no playlist or no cache service there is nothing to check, so it reports no change.
        if (this.owner.playlist == null || this.owner.cacheService == null) {
            return Boolean.valueOf(changed);
        }
        boolean autoDownloadEnabled = PlaybackSettings.isAutoDownloadEnabled();
        boolean autoMoveMarkedEnabled = PlaybackSettings.isAutoMoveMarkedEnabled();
        if (this.owner.audioService != null) {
            // The current item is taken from the service only when it holds this same playlist.
            // Otherwise an empty item means no entry matches.
            boolean currentPlaylistLoaded = this.owner.playlist.isSameAs(this.owner.audioService.getPlaylist());
            AudioItem activeItem = currentPlaylistLoaded ? this.owner.audioService.getCurrentItem() : AudioItem.empty();
            int itemCount = this.owner.playlist.size();
            // Cancellation is checked per item, so a cancelled pass exits early.
            for (int i = 0; i < itemCount && !this.isCancelled(); ++i) {
                CacheState cacheState;
                AudioItem item = this.owner.playlist.get(i);
                if (item == null) continue;
                String audioItemFile = item.getFile();
                boolean currentItem = item.matches(activeItem);
                if (this.owner.cacheService.contains(audioItemFile)) {
                    CacheItem cacheItem = this.owner.cacheService.get(audioItemFile);
                    // A download flag stays set only while auto-download is on and the track is
                    // still active.
                    if (cacheItem.isDownloading() && !(autoDownloadEnabled && Audio145911.isTrackActive(this.owner, audioItemFile))) {
                        this.owner.cacheService.setDownloading(audioItemFile, false);
                        changed = true;
                    }
                    cacheState = cacheItem.getState();
                    // With auto-move on, a queued, marked item whose source is unavailable leaves
                    // the queue. This does not count as a change.
                    if (autoMoveMarkedEnabled && cacheState == CacheState.QUEUED) {
                        if (item.isMarked() && !item.getSource().isAvailable()) {
                            this.owner.cacheService.removeFromQueue(item.getFile(), false, false);
                        }
                    } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!currentPlaylistLoaded || !currentItem)) {
                        // A playing or streaming state on any entry other than the service's
                        // current item is reset to stopped.
                        this.owner.cacheService.setState(audioItemFile, CacheState.STOPPED);
                        changed = true;
                    }
                }
                // Only the current item of the loaded playlist continues. Its state mirrors the
                // service, with streaming checked before playing. Neither playing nor paused
                // leaves it as is.
                if (!currentPlaylistLoaded || !currentItem) continue;
                if (this.owner.audioService.isPlaying()) {
                    if (this.owner.audioService.isStreaming()) {
                        this.owner.cacheService.setState(audioItemFile, CacheState.STREAMING);
                        changed = true;
                        continue;
                    }
                    this.owner.cacheService.setState(audioItemFile, CacheState.PLAYING);
                    changed = true;
                    continue;
                }
                if (!this.owner.audioService.isPaused()) continue;
                this.owner.cacheService.setState(audioItemFile, CacheState.PAUSED);
                changed = true;
            }
        } else {
            // Without a playback service, only stale download flags are cleared.
            int itemCount = this.owner.playlist.size();
            for (int i = 0; i < itemCount && !this.isCancelled(); ++i) {
                AudioItem item = this.owner.playlist.get(i);
                if (item == null) continue;
                String audioItemFile = item.getFile();
                if (!this.owner.cacheService.contains(audioItemFile) || !this.owner.cacheService.get(audioItemFile).isDownloading() || autoDownloadEnabled && Audio145911.isTrackActive(this.owner, audioItemFile)) continue;
                this.owner.cacheService.setDownloading(audioItemFile, false);
                changed = true;
            }
        }
        return Boolean.valueOf(changed);
    }

    @Override
    protected final Object doInBackground(Object ... parameters) {
        return this.refreshCache();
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
