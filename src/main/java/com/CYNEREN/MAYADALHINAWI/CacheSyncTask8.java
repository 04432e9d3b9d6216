package com.CYNEREN.MAYADALHINAWI;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * activity must be assigned before execute, since doInBackground reads it on a background thread
 * without a null check.
 */
final class CacheSyncTask8 extends AsyncTask {
	Audio145921 activity;

	CacheSyncTask8() {
	}

	@Override
	protected final Object doInBackground(final Object... params) {
		boolean changed = false;

		// Does nothing and reports no change without a playlist or cache service.
		if (activity.playlist != null && activity.audioCacheService != null) {
			final boolean autoCache = PlaybackSettings.isAutoCacheEnabled();
			final boolean isOffline = PlaybackSettings.isOfflineMode();
			final AudioService pbs = activity.audioService;

			if (pbs != null) {
				final boolean isCurrentPlaylist = activity.playlist
						.isSamePlaylist(pbs.getPlaylist());
				// Outside the service's playlist, items are compared against AudioItem.none()
				// instead of the current item.
				final AudioItem playingItem = isCurrentPlaylist ? pbs
						.getCurrentItem() : AudioItem.none();

				for (int i = 0, n = activity.playlist.size(); (i < n)
						&& !isCancelled(); ++i) {
					final AudioItem item = activity.playlist.getItem(i);

					if (item != null) {
						final String key = item.getKey();
						final boolean isPlaying = item.isSameItem(playingItem);

						// handle cache transitions
						if (activity.audioCacheService.contains(key)) {
							final CacheItem cachedItem = activity.audioCacheService
									.getItem(key);

							if (cachedItem.isCompleted()) {
								// A completed entry stays cached only if auto-cache is on and the
								// key is marked as kept.
								final boolean removeCompleted = !(autoCache && activity
										.isKeptInCache(key));

								if (removeCompleted) {
									activity.audioCacheService.setCached(key,
											false);
									changed = true;
								}
							}

							final CacheState cacheState = cachedItem
									.getState();

							// Offline, queued entries that are cacheable but not fully downloaded
							// leave the queue. This does not set changed, so it alone does not
							// refresh the list.
							if (isOffline && cacheState == CacheState.QUEUED) {
								final boolean incomplete = item
										.isCacheable()
										&& !item.getDownload()
												.isFinished();

								if (incomplete) {
									activity.audioCacheService.setQueued(
											item.getKey(), false,
											false);
								}
							} else if (cacheState == CacheState.PLAYING
									|| cacheState == CacheState.STREAMING) {
								// Entries marked playing or streaming that are not the current
								// item go back to STOPPED.
								final boolean stopPlaying = !isCurrentPlaylist
										|| !isPlaying;

								if (stopPlaying) {
									activity.audioCacheService
											.setState(key,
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
											.setState(key,
													CacheState.STREAMING);
									changed = true;
								} else {
									activity.audioCacheService
											.setState(key,
													CacheState.PLAYING);
									changed = true;
								}
							} else if (pbs.isPaused()) {
								activity.audioCacheService
										.setState(key,
												CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else {
				// Without the playback service only the removal of completed entries applies.
				for (int i = 0, n = activity.playlist.size(); (i < n)
						&& !isCancelled(); ++i) {
					final AudioItem item = activity.playlist.getItem(i);

					if (item != null) {
						final String key = item.getKey();

						if (activity.audioCacheService.contains(key)) {
							final CacheItem cachedItem = activity.audioCacheService
									.getItem(key);

							if (cachedItem.isCompleted()) {
								final boolean removeCompleted = !(autoCache && activity
										.isKeptInCache(key));

								if (removeCompleted) {
									activity.audioCacheService.setCached(key,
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

		// The list is redrawn only for an uncancelled run that changed something.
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
