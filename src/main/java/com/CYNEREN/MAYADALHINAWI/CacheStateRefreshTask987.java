/*
 * Runs off the UI thread to bring the cache entries of activity.playlist into line with the
 * settings and the player. Available entries that may not be kept are marked unavailable, and
 * queued entries can start downloading. Playback states move between PLAYING, STREAMING, PAUSED
 * and STOPPED to follow the audio service's current item. doInBackground returns whether it set
 * any state, and onPostExecute then refreshes the list adapter.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task that syncs the cache state of the playlist items with
 * the playback state and refreshes the list when anything changed.
 */

@SuppressWarnings("rawtypes")
final class CacheStateRefreshTask987 extends AsyncTask {

	/**
	 * The constructor leaves this null, and doInBackground reads it without a check, so it must be
	 * set before execute.
	 */
	Audio145987 activity;

	CacheStateRefreshTask987() {
	}

	@Override
	protected final Object doInBackground(Object[] params) {

		boolean updatesFound = false;

		// Without a playlist or a cache service nothing is checked, and the result is false.
		if (activity.playlist != null && activity.audioCacheService != null) {
			
			final boolean keepCached = PlaybackSettings.isCachingEnabled();
			final boolean prefetch = PlaybackSettings.isAutoQueueEnabled();
			
			if (activity.audioService != null) {
				// When the service is on another playlist, currentItem is the empty item, so no
				// entry here counts as current.
				final boolean isOurPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
				final AudioItem currentItem = isOurPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
				
				for (int index = 0, num = activity.playlist.size(); index < num && !isCancelled(); index++) {
					final AudioItem item = activity.playlist.getItem(index);
					if (item != null) {
						final String path = item.getUri();
						final boolean isSameItem = AudioItem.isSame(item, currentItem);
						
						if (activity.audioCacheService.hasItem(path)) {
							final CacheItem cacheItem = activity.audioCacheService.getItem(path);

							if (cacheItem.isCached()) {
								// An available entry is marked unavailable unless keepCached is on
								// and its cache file is still there.
								if (!keepCached || !Audio145987.isCached(activity, path)) {
									activity.audioCacheService.setAvailable(path, false);
									updatesFound = true;
								}
							}
							
							final CacheState status = cacheItem.getState();
							// Queued entries start downloading only with prefetch on, for cacheable
							// items that are not live streams; this branch never sets updatesFound.
							if (prefetch && status == CacheState.QUEUED) {
								if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
									activity.audioCacheService.startDownload(item.getUri(), false, false);
								}
								
							} else if (status == CacheState.PLAYING || status == CacheState.STREAMING) {
								// A PLAYING or STREAMING entry becomes STOPPED unless it is the
								// service's current item in this playlist.
								if (!isOurPlaylist || !isSameItem) {
									activity.audioCacheService.setStatus(path, CacheState.STOPPED);
									updatesFound = true;
								}
							}															
						}
						
						// Every set here counts as a change even if the state was already the
						// same, so each run refreshes the list while the current item plays or is
						// paused.
						if (isOurPlaylist && isSameItem) {
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									activity.audioCacheService.setStatus(path, CacheState.STREAMING);
									updatesFound = true;
								} else {
									activity.audioCacheService.setStatus(path, CacheState.PLAYING);
									updatesFound = true;
								}
							} else if (activity.audioService.isPaused()) {
								activity.audioCacheService.setStatus(path, CacheState.PAUSED);
								updatesFound = true;
							}
						}
					}
				}
				
			} else {
				
				// With no audio service, only the availability check runs and playback states stay
				// as they are.
				for (int i = 0, num = activity.playlist.size(); i < num && !isCancelled(); i++) {		
					final AudioItem item = activity.playlist.getItem(i);		
					if (item != null) {
						final String path = item.getUri();
						if (activity.audioCacheService.hasItem(path)) {
							final CacheItem cacheItem = activity.audioCacheService.getItem(path);
							if (cacheItem.isCached()) {
								if (!keepCached || !Audio145987.isCached(activity, path)) {
									activity.audioCacheService.setAvailable(path, false);
									updatesFound = true;
								}
							}
						}
					}
				}
			}
		}

		return new Boolean(updatesFound);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object result) {
		final Boolean updatesFound = ((Boolean) result);
		// A cancelled task, or a run with no changes, leaves the list alone.
		if (!isCancelled() && updatesFound) {
			final BaseAdapter adapter = ((BaseAdapter) activity.getListAdapter());
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

}
