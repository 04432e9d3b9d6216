/*
 * Background pass that reconciles each playlist entry's state in the cache service with the
 * settings and the playback service, then refreshes the list adapter if anything changed.
 * doInBackground walks the playlist by index and returns a Boolean change flag, which
 * onPostExecute reads on the UI thread. The activity field is read throughout, so it must be set
 * before the task is executed.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask8 extends AsyncTask {
	/**
	 * The constructor leaves this null; the creator assigns it, otherwise doInBackground throws on
	 * its first read.
	 */
	Audio145921 activity;

	CacheSyncTask8() {
	}

	@Override
	protected final Object doInBackground(final Object... params) {
		boolean changed = false;

		// Without a playlist or a cache service nothing is checked and the result is false, so no
		// refresh follows.
		if (activity.playlist != null && activity.audioCacheService != null) {
			// Both settings are read once per pass, so a change during the loop only takes effect
			// on the next pass.
			final boolean autoCache = PlaybackSettings.isCachingEnabled();
			final boolean isOffline = PlaybackSettings.isAutoQueueEnabled();
			final AudioService pbs = activity.audioService;

			// With the playback service bound, availability, queued downloads and play states are
			// all reconciled; without it the else branch only prunes availability.
			if (pbs != null) {
				final boolean isCurrentPlaylist = activity.playlist
						.isSamePlaylist(pbs.getPlaylist());
				// Outside the service's playlist, items are compared against AudioItem.empty()
				// instead of the current item.
				final AudioItem playingItem = isCurrentPlaylist ? pbs
						.getCurrentItem() : AudioItem.empty();

				// Checking isCancelled in the loop condition stops between items; items already
				// handled keep their new state.
				for (int i = 0, n = activity.playlist.size(); (i < n)
						&& !isCancelled(); ++i) {
					final AudioItem item = activity.playlist.getItem(i);

					if (item != null) {
						final String key = item.getUri();
						final boolean isPlaying = AudioItem.isSame(item, playingItem);

						// handle cache transitions
						if (activity.audioCacheService.hasItem(key)) {
							final CacheItem cachedItem = activity.audioCacheService
									.getItem(key);

							if (cachedItem.isCached()) {
								// A cached entry stays cached only if caching is on and its cached
								// file exists.
								final boolean removeCompleted = !(autoCache && activity
										.isKeptInCache(key));

								if (removeCompleted) {
									activity.audioCacheService.setAvailable(key,
											false);
									changed = true;
								}
							}

							final CacheState cacheState = cachedItem
									.getState();

							// With auto-queue on, queued entries that are cacheable and not a live
							// stream start downloading. This does not set changed, so it alone does
							// not refresh the list.
							if (isOffline && cacheState == CacheState.QUEUED) {
								final boolean incomplete = item
										.isCacheable()
										&& !item.getTrackType()
												.isLiveStream();

								if (incomplete) {
									activity.audioCacheService.startDownload(
											item.getUri(), false,
											false);
								}
							} else if (cacheState == CacheState.PLAYING
									|| cacheState == CacheState.STREAMING) {
								// A PLAYING or STREAMING entry becomes STOPPED unless it is the
								// service's current item in this same playlist, e.g. an item still
								// PLAYING after the service moved to another playlist is stopped.
								final boolean stopPlaying = !isCurrentPlaylist
										|| !isPlaying;

								if (stopPlaying) {
									activity.audioCacheService
											.setStatus(key,
													CacheState.STOPPED);
									changed = true;
								}
							}
						}

						// playing cache state
						if (isCurrentPlaylist && isPlaying) {
							if (pbs.isPlaying()) {
								if (pbs.isStreaming()) {
									activity.audioCacheService
											.setStatus(key,
													CacheState.STREAMING);
									changed = true;
								} else {
									activity.audioCacheService
											.setStatus(key,
													CacheState.PLAYING);
									changed = true;
								}
							} else if (pbs.isPaused()) {
								activity.audioCacheService
										.setStatus(key,
												CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else {
				// No playback service: only cached entries that should no longer be kept are
				// marked unavailable, and play states are left alone.
				for (int i = 0, n = activity.playlist.size(); (i < n)
						&& !isCancelled(); ++i) {
					final AudioItem item = activity.playlist.getItem(i);

					if (item != null) {
						final String key = item.getUri();

						if (activity.audioCacheService.hasItem(key)) {
							final CacheItem cachedItem = activity.audioCacheService
									.getItem(key);

							if (cachedItem.isCached()) {
								final boolean removeCompleted = !(autoCache && activity
										.isKeptInCache(key));

								if (removeCompleted) {
									activity.audioCacheService.setAvailable(key,
											false);
									changed = true;
								}
							}
						}
					}
				}
			}
		}

		return Boolean.valueOf(changed);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(final Object result) {
		final Boolean changed = (Boolean) result;

		// A cancelled task or an unchanged pass skips the refresh, and a missing adapter is
		// tolerated.
		if (!isCancelled()) {
			if (changed.booleanValue() == true) {
				final BaseAdapter adapter = (BaseAdapter) activity
						.getListAdapter();

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
