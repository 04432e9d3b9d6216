/*
 * Reconciles each playlist entry's cache record with the current settings and playback on a
 * background thread, then refreshes the list on the main thread if any record changed.
 * doInBackground reads the activity's playlist, cache service and audio service. With an audio
 * service bound, it also queues downloads and sets playing, streaming, paused or stopped states;
 * without one, it only revises availability. It returns a Boolean flag that onPostExecute uses to
 * decide on notifyDataSetChanged, and cancellation stops the loop between items.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/** Class CacheStateUpdateTask updates the cache state of playlist items */
final class CacheStateUpdateTask extends AsyncTask<Object, Void, Object> {

	/** The activity instance */
	Audio146011 activity;

	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Object doInBackground(Object[] params) {
		// Set whenever a cache record changes; stays false when the playlist or cache service is
		// null, so nothing is refreshed.
		boolean needListUpdate = false;
		if (activity.playlist != null && activity.cacheService != null) {
			// Both settings are read once per run, so a change made during the loop applies on the
			// next run.
			boolean autoCache = PlaybackSettings.isCachingEnabled();
			boolean autoDownload = PlaybackSettings.isAutoQueueEnabled();
			if (activity.audioService != null) {
				boolean playlistCurrent = activity.playlist
						.isSamePlaylist(activity.audioService.getPlaylist());
				// When the service plays another playlist, current is an empty item, so no entry
				// here matches it and every playing or streaming entry gets stopped.
				AudioItem current = (playlistCurrent) ? activity.audioService
						.getCurrentItem() : AudioItem.empty();
				int count = activity.playlist.size();
				// The count is read once and isCancelled is checked before each item, so a
				// cancelled task stops early.
				for (int i = 0; !isCancelled() && i < count; ++i) {
					AudioItem audioItem = activity.playlist.getItem(i);
					if (audioItem != null) {
						String id = audioItem.getUri();
						boolean playlistItem = AudioItem.isSame(audioItem, current);
						if (activity.cacheService.hasItem(id)) {
							CacheItem cacheItem = activity.cacheService
									.getItem(id);
							if (cacheItem.isCached()) {
								// An available entry stays available only when caching is on
								// and its file is in the cache. Otherwise it is marked unavailable.
								boolean fixTimeout = autoCache
										&& activity.isCached(id);
								if (!fixTimeout) {
									activity.cacheService.setAvailable(id,
											false);
									needListUpdate = true;
								}
							}
							CacheState cacheState = cacheItem.getState();
							// A queued entry starts downloading only with auto download on, for
							// cacheable items that are not live streams.
							if (autoDownload && cacheState == CacheState.QUEUED) {
								if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
									activity.cacheService.startDownload(
											audioItem.getUri(), false, false);
								}
							} else {
								// Example: an entry marked STREAMING that is not the service's
								// current item in this playlist is reset to STOPPED.
								boolean playingStreaming = cacheState == CacheState.PLAYING
										|| cacheState == CacheState.STREAMING;
								if (playingStreaming) {
									boolean itemPlaying = playlistCurrent
											&& playlistItem;
									if (!itemPlaying) {
										activity.cacheService.setStatus(id,
												CacheState.STOPPED);
										needListUpdate = true;
									}
								}
							}
						}
						// Runs after the stop check, so the current item takes the live service
						// state; if the service is neither playing nor paused, the state is left
						// as set above.
						if (playlistCurrent && playlistItem) {
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									activity.cacheService.setStatus(id,
											CacheState.STREAMING);
									needListUpdate = true;
								} else {
									activity.cacheService.setStatus(id,
											CacheState.PLAYING);
									needListUpdate = true;
								}
							} else if (activity.audioService.isPaused()) {
								activity.cacheService.setStatus(id,
										CacheState.PAUSED);
								needListUpdate = true;
							}
						}
					}
				}
			} else {
				// No download starts and no playback state changes here.
				int count = activity.playlist.size();
				for (int i = 0; !isCancelled() && i < count; ++i) {
					AudioItem audioItem = activity.playlist.getItem(i);
					if (audioItem != null) {
						String id = audioItem.getUri();
						if (activity.cacheService.hasItem(id)) {
							CacheItem cacheItem = activity.cacheService
									.getItem(id);
							if (cacheItem.isCached()) {
								boolean fixTimeout = autoCache
										&& activity.isCached(id);
								if (!fixTimeout) {
									activity.cacheService.setAvailable(id,
											false);
									needListUpdate = true;
								}
							}
						}
					}
				}
			}
		}
		return new Boolean(needListUpdate);
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#onCancelled()
	 */
	@Override
	protected void onCancelled() {
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Object result) {
		Boolean needListUpdate = (Boolean) result;
		// A task cancelled after doInBackground finished skips the refresh even when records
		// changed.
		if (!isCancelled()) {
			if (needListUpdate) {
				BaseAdapter listAdapter = (BaseAdapter) activity
						.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			}
		}
	}

}
