package com.CYNEREN.MAYADALHINAWI;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Audio145907's cache-state task: brings each track's cache entry in line with the cache file and
 * the player off the UI thread. The Boolean result says whether the rows need redrawing.
 */
final class ProgressTask extends AsyncTask<Void, Void, Boolean> {

	Audio145907 activity;

	@Override
	protected final Boolean doInBackground(Void... params) {
		// With no playlist or cache service nothing is checked.
		if (activity.playlist == null || activity.audioCacheService == null)
			return Boolean.FALSE;
		final AudioCacheService cache = activity.audioCacheService;
		final AudioService service = activity.audioService;
		final boolean cacheEnabled = PlaybackSettings.isCachingEnabled();
		final boolean autoQueue = PlaybackSettings.isAutoQueueEnabled();
		// The player's state counts only while it plays this screen's playlist.
		final boolean inService = service != null && activity.playlist.isSamePlaylist(service.getPlaylist());
		final AudioItem currentItem = inService ? service.getCurrentItem() : AudioItem.empty();
		boolean changed = false;
		final int count = activity.playlist.size();
		for (int i = 0; i < count && !isCancelled(); i++) {
			final AudioItem item = activity.playlist.getItem(i);
			if (item == null)
				continue;
			final String uri = item.getUri();
			final boolean isCurrent = inService && AudioItem.isSame(item, currentItem);
			if (cache.hasItem(uri)) {
				final CacheItem cacheItem = cache.getItem(uri);
				// A cached entry whose file is gone, or with caching off, is marked unavailable.
				if (cacheItem.isCached() && !(cacheEnabled && activity.isCached(uri))) {
					cache.setAvailable(uri, false);
					changed = true;
				}
				if (service != null) {
					final CacheState state = cacheItem.getState();
					if (autoQueue && state == CacheState.QUEUED) {
						if (item.isCacheable() && !item.getTrackType().isLiveStream())
							cache.startDownload(uri, false, false);
					} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && !isCurrent) {
						// A stale PLAYING or STREAMING entry of another track becomes STOPPED.
						cache.setStatus(uri, CacheState.STOPPED);
						changed = true;
					}
				}
			}
			// The current track's status follows the player; a stopped player leaves it.
			if (isCurrent) {
				if (service.isPlaying()) {
					cache.setStatus(uri, service.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
					changed = true;
				} else if (service.isPaused()) {
					cache.setStatus(uri, CacheState.PAUSED);
					changed = true;
				}
			}
		}
		return Boolean.valueOf(changed);
	}

	@Override
	protected final void onPostExecute(Boolean changed) {
		// The rows are redrawn only when something changed and the task was not cancelled.
		if (!isCancelled() && changed.booleanValue()) {
			final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}
