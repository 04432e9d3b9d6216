/*
 * Off the main thread, it checks each playlist entry's cache record against the caching setting
 * and the playback service, then refreshes the list if any record changed. playerActivity must be
 * set before execute. doInBackground walks that activity's playlist and does four things. It marks
 * cached entries unavailable when caching is off or the file check fails. Under auto-queue it
 * starts downloads for queued entries. It resets PLAYING or STREAMING records that are not the
 * current track, and it copies the service's state onto the current track. The returned flag tells
 * onPostExecute whether to call notifyDataSetChanged on the list adapter.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateRefreshTask22 extends AsyncTask {
	Audio145952 playerActivity;

	protected final Object doInBackground(Object[] params) {
		boolean needsRefresh;
		int count;
		boolean cacheEnabled;
		boolean autoQueue;
		String filename;
		boolean inCurrentPlaylist;
		CacheItem cacheItem;
		boolean isCurrentItem;
		CacheState cacheState;
		AudioItem playlistItem;
		int i;

		// With no playlist or no cache service there is nothing to check, so the result is false
		// and the list is left alone.
		if (this.playerActivity.playlist == null || this.playerActivity.cacheService == null) {
			needsRefresh = false;
			if (this.playerActivity.playlist != null) {
				AudioCacheService audioCacheService = this.playerActivity.cacheService;
			}
		} else {
			cacheEnabled = PlaybackSettings.isCachingEnabled();
			autoQueue = PlaybackSettings.isAutoQueueEnabled();
			if (this.playerActivity.audioService != null) {
				inCurrentPlaylist = this.playerActivity.playlist.isSamePlaylist(this.playerActivity.audioService.getPlaylist());
				// The service's current item is used only when the service plays this same
				// playlist. Otherwise AudioItem.empty() stands in, so no entry counts as current.
				AudioItem currentItem = inCurrentPlaylist ? this.playerActivity.audioService.getCurrentItem() : AudioItem.empty();
				count = this.playerActivity.playlist.size();
				needsRefresh = false;
				for (i = 0; i < count; i++) {
					// Cancellation is checked before each entry, so a long playlist can stop
					// partway through with the changes made so far.
					if (isCancelled()) {
						break;
					}
					playlistItem = this.playerActivity.playlist.getItem(i);
					if (playlistItem != null) {
						filename = playlistItem.getUri();
						isCurrentItem = AudioItem.isSame(playlistItem, currentItem);
						boolean isCurrentTrack = inCurrentPlaylist && isCurrentItem;
						if (this.playerActivity.cacheService.hasItem(filename)) {
							cacheItem = this.playerActivity.cacheService.getItem(filename);
							// For example, a cached entry is marked unavailable when caching is
							// disabled, or when caching is enabled but cacheAvailable returns
							// false.
							if (cacheItem.isCached() && !(cacheEnabled && this.playerActivity.cacheAvailable(filename))) {
								this.playerActivity.cacheService.setAvailable(filename, false);
								needsRefresh = true;
							}
							cacheState = cacheItem.getState();
							// A queued entry is downloaded only when it is cacheable and not a
							// live stream. A queued entry also skips the stale-state reset below.
							if (autoQueue && cacheState == CacheState.QUEUED) {
								if (playlistItem.isCacheable() && !playlistItem.getTrackType().isLiveStream()) {
									this.playerActivity.cacheService.startDownload(playlistItem.getUri(), false, false);
								}
							} else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && !isCurrentTrack) {
								this.playerActivity.cacheService.setStatus(filename, CacheState.STOPPED);
								needsRefresh = true;
							}
						}
						// Only the current track takes its state from the service: STREAMING or
						// PLAYING while playing, PAUSED while paused. Otherwise its record is left
						// unchanged.
						if (!isCurrentTrack) {
							continue;
						} else if (this.playerActivity.audioService.isPlaying()) {
							if (this.playerActivity.audioService.isStreaming()) {
								this.playerActivity.cacheService.setStatus(filename, CacheState.STREAMING);
								needsRefresh = true;
							} else {
								this.playerActivity.cacheService.setStatus(filename, CacheState.PLAYING);
								needsRefresh = true;
							}
						} else if (this.playerActivity.audioService.isPaused()) {
							this.playerActivity.cacheService.setStatus(filename, CacheState.PAUSED);
							needsRefresh = true;
						}
					}
				}
			} else {
				// Without a playback service only availability is checked. Queueing and playback
				// states are not touched.
				count = this.playerActivity.playlist.size();
				needsRefresh = false;
				for (i = 0; i < count; i++) {
					if (isCancelled()) {
						break;
					}
					playlistItem = this.playerActivity.playlist.getItem(i);
					if (playlistItem != null) {
						filename = playlistItem.getUri();
						if (this.playerActivity.cacheService.hasItem(filename)) {
							cacheItem = this.playerActivity.cacheService.getItem(filename);
							if (cacheItem.isCached() && !(cacheEnabled && this.playerActivity.cacheAvailable(filename))) {
								this.playerActivity.cacheService.setAvailable(filename, false);
								needsRefresh = true;
							}
						}
					}
				}
			}
		}
		return new Boolean(needsRefresh);
	}

	protected final void onPostExecute(Object result) {
		Boolean cacheChanged = (Boolean) result;
		// The list is redrawn only when some record changed and the task was not cancelled.
		if (!isCancelled() && cacheChanged) {
			BaseAdapter adapter = (BaseAdapter) this.playerActivity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	protected final void onCancelled() {
	}
}
