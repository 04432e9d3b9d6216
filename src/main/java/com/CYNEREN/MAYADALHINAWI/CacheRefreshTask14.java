/*
 * Walks the playlist of an Audio145967 screen on a background thread and brings each item's cache
 * entry in line with the caching settings and the playback service's current state. If any entry
 * changed, it refreshes the list on the UI thread. doInBackground returns a Boolean that
 * onPostExecute reads. Cancellation is checked before each item and again before the adapter is
 * notified. The audio field must be assigned before execute, because the constructor leaves it
 * null.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask14 extends AsyncTask {

	/**
	 * The screen whose playlist, services and adapter are read. It must be set before the task
	 * runs.
	 */
	Audio145967 audio;

	CacheRefreshTask14() {
	}

	// Brings the cache entries of the playlist in line with the playback state;
	// returns whether anything changed.
	@Override
	protected final Object doInBackground(Object aobj[]) {
		boolean flag = false;
		boolean flag1;
		// Without a playlist or a cache service, nothing is checked and the result is false.
		if (audio.playlist != null && audio.cacheService != null) {
			// flag1 first holds the caching setting. It is later overwritten with the change flag
			// that is returned.
			flag1 = PlaybackSettings.isCachingEnabled();
			boolean flag2 = PlaybackSettings.isAutoQueueEnabled();
			boolean flag4;
			AudioItem audioitem;
			int i;
			boolean flag8;
			// With a playback service, entries are also matched against what the service plays.
			// Without one, only the cached-file check runs.
			if (audio.audioService != null) {
				// flag4 tells whether the service plays this same playlist. When it is false,
				// AudioItem.empty() stands in as the current item, and flag4 alone already keeps
				// every entry from being treated as current.
				flag4 = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
				if (flag4) {
					audioitem = audio.audioService.getCurrentItem();
				} else {
					audioitem = AudioItem.empty();
				}
				i = audio.playlist.size();
				flag8 = false;
				int j = 0;
				// Cancellation is tested before each item, so a cancelled run stops early with the
				// changes found so far.
				while (j < i && !isCancelled()) {
					AudioItem audioitem1 = audio.playlist.getItem(j);
					if (audioitem1 != null) {
						String s = audioitem1.getUri();
						// flag7 marks the entry that matches the item the service reports as
						// current.
						boolean flag7 = AudioItem.isSame(audioitem1, audioitem);
						if (audio.cacheService.hasItem(s)) {
							CacheItem cacheitem4 = audio.cacheService
									.getItem(s);
							CacheState cachestate1;
							if (cacheitem4.isCached()) {
								boolean flag11;
								// An entry stays marked cached only if caching is on and
								// its file is still there.
								if (flag1 && audio.isCached(s)) {
									flag11 = true;
								} else {
									flag11 = false;
								}
								if (!flag11) {
									audio.cacheService.setAvailable(s,
											false);
									flag8 = true;
								}
							}
							cachestate1 = cacheitem4.getState();
							// Queued entries are enqueued again only when auto-cache is on and the
							// item is cacheable and no live stream.
							if (flag2 && cachestate1 == CacheState.QUEUED) {
								if (audioitem1.isCacheable() && !audioitem1.getTrackType().isLiveStream()) {
									audio.cacheService
											.startDownload(audioitem1.getUri(),
													false,
													false);
								}
							} else if ((cachestate1 == CacheState.PLAYING || cachestate1 == CacheState.STREAMING)
									&& (!flag4 || !flag7)) {
								audio.cacheService.setStatus(s,
										CacheState.STOPPED);
								flag8 = true;
							}
						}
						// The current item's state comes from the service without checking
						// hasItem. If the service is neither playing nor paused, the entry is left
						// unchanged.
						if (flag4 && flag7) {
							if (audio.audioService.isPlaying()) {
								// The service's streaming flag decides between STREAMING and
								// PLAYING.
								if (audio.audioService.isStreaming()) {
									audio.cacheService.setStatus(s,
											CacheState.STREAMING);
									flag8 = true;
								} else {
									audio.cacheService
											.setStatus(s, CacheState.PLAYING);
									flag8 = true;
								}
							} else if (audio.audioService.isPaused()) {
								audio.cacheService
										.setStatus(s, CacheState.PAUSED);
								flag8 = true;
							}
						}
					}
					j++;
				}
			} else {
				// This is the same cached-file check as above, but playback states are not
				// touched.
				i = audio.playlist.size();
				flag8 = flag;
				int k = 0;
				for (flag8 = flag; k < i && !isCancelled(); k++) {
					AudioItem audioitem2 = audio.playlist.getItem(k);
					if (audioitem2 != null) {
						String s1 = audioitem2.getUri();
						if (audio.cacheService.hasItem(s1)) {
							CacheItem cacheitem2 = audio.cacheService
									.getItem(s1);
							if (cacheitem2.isCached()) {
								boolean flag5;
								if (flag1 && audio.isCached(s1)) {
									flag5 = true;
								} else {
									flag5 = false;
								}
								if (!flag5) {
									audio.cacheService.setAvailable(s1,
											false);
									flag8 = true;
								}
							}
						}
					}
				}
			}

			// flag1 now carries whether any entry changed.
			flag1 = flag8;
		} else {
			if (audio.playlist != null) {
				AudioCacheService audiocacheservice = audio.cacheService;
			}
			flag1 = flag;
		}
		return new Boolean(flag1);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object obj) {
		// A cancelled run refreshes nothing. Otherwise the list redraws only when doInBackground
		// reported a change.
		if (!isCancelled() && ((Boolean) obj).booleanValue()) {
			// The adapter is cast to BaseAdapter so notifyDataSetChanged can be called. A missing
			// adapter is skipped.
			BaseAdapter baseadapter = (BaseAdapter) audio.getListAdapter();
			if (baseadapter != null) {
				baseadapter.notifyDataSetChanged();
			}
		}
	}
}
