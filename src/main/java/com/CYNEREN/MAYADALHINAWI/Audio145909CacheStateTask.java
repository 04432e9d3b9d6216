/*
 * Walks the activity's playlist off the UI thread, marks cache entries unavailable and sets their
 * cache state from the playback service. Back on the UI thread, it refreshes the list adapter only
 * when an entry changed. Cancelling stops the loop between items and also skips the refresh. The
 * activity field has to be assigned before execute, because doInBackground dereferences it without
 * a null check.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio145909CacheStateTask extends AsyncTask
{
	/**
	 * There is no constructor taking the owning screen, so the caller assigns this field after
	 * construction.
	 */
	Audio145909 activity;

	@Override
	protected final void onCancelled()
	{
	}

	// Brings the cache entries of the shown playlist in line with the playback state; returns whether any changed
	@Override
	protected final Object doInBackground(Object aobj[])
	{
		// flag records whether any entry changed, and it becomes the task's result.
		boolean flag;
		if (activity.playlist != null && activity.audioCacheService != null)
		{
			// flag2 holds the caching setting and flag3 the auto-queue setting; both are read
			// once, before the loop.
			boolean flag2 = PlaybackSettings.isCachingEnabled();
			boolean flag3 = PlaybackSettings.isAutoQueueEnabled();
			if (activity.audioService != null)
			{
				Playlist playlist = activity.audioService.getPlaylist();
				// flag4 tells whether the service is playing this same playlist; if it is not,
				// AudioItem.empty() is the item compared against each entry.
				boolean flag4 = activity.playlist.isSamePlaylist(playlist);
				AudioItem audioitem;
				if (flag4)
					audioitem = activity.audioService.getCurrentItem();
				else
					audioitem = AudioItem.empty();
				int size = activity.playlist.size();
				flag = false;
				// isCancelled is checked before each item, so a cancel ends the walk early and
				// keeps the changes already made.
				for (int i = 0; i < size && !isCancelled(); i++)
				{
					AudioItem audioitem1 = activity.playlist.getItem(i);
					if (audioitem1 != null)
					{
						String s = audioitem1.getUri();
						// flag5 marks the entry that matches the service's current item.
						boolean flag5 = AudioItem.isSame(audioitem1, audioitem);
						if (activity.audioCacheService.hasItem(s))
						{
							CacheItem cacheitem = activity.audioCacheService.getItem(s);
							// Cached entries become unavailable, unless caching is on and their
							// file is still there.
							if (cacheitem.isCached() && !(flag2 && activity.isTrackCached(s)))
							{
								activity.audioCacheService.setAvailable(s, false);
								flag = true;
							}

							CacheState cachestate = cacheitem.getState();
							// With auto-queue on, queued remote files that are no live stream start
							// downloading. Otherwise, PLAYING or STREAMING on a non-current entry is
							// reset to STOPPED.
							if (flag3 && cachestate == CacheState.QUEUED)
							{
								if (audioitem1.isCacheable() && !audioitem1.getTrackType().isLiveStream())
								{
									activity.audioCacheService.startDownload(audioitem1.getUri(), false, false);
								}
							} else
							if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!flag4 || !flag5))
							{
								activity.audioCacheService.setStatus(s, CacheState.STOPPED);
								flag = true;
							}
						}

						// Only the current entry of the playlist being played is set to STREAMING,
						// PLAYING or PAUSED; a service that is neither playing nor paused leaves
						// the state unchanged.
						if (flag4 && flag5)
						{
							if (activity.audioService.isPlaying())
							{
								if (activity.audioService.isStreaming())
								{
									activity.audioCacheService.setStatus(s, CacheState.STREAMING);
									flag = true;
								} else
								{
									activity.audioCacheService.setStatus(s, CacheState.PLAYING);
									flag = true;
								}
							} else
							if (activity.audioService.isPaused())
							{
								activity.audioCacheService.setStatus(s, CacheState.PAUSED);
								flag = true;
							}
						}
					}
				}
			} else
			{
				// Without a playback service, only availability is checked and no cache state is
				// changed.
				int size = activity.playlist.size();
				flag = false;
				for (int j = 0; j < size && !isCancelled(); j++)
				{
					AudioItem audioitem2 = activity.playlist.getItem(j);
					if (audioitem2 != null)
					{
						String s1 = audioitem2.getUri();
						if (activity.audioCacheService.hasItem(s1) && activity.audioCacheService.getItem(s1).isCached() && !(flag2 && activity.isTrackCached(s1)))
						{
							activity.audioCacheService.setAvailable(s1, false);
							flag = true;
						}
					}
				}
			}
		} else
		{
			if (activity.playlist != null)
			{
				AudioCacheService audiocacheservice = activity.audioCacheService;
			}
			flag = false;
		}
		// The result is boxed so that onPostExecute can cast it back to Boolean.
		return new Boolean(flag);
	}

	@Override
	protected final void onPostExecute(Object obj)
	{
		Boolean boolean1 = (Boolean)obj;
		// A cancelled task skips the refresh even when entries changed.
		if(!isCancelled() && boolean1.booleanValue())
		{
			// The cast to BaseAdapter gives access to notifyDataSetChanged; a null adapter is
			// skipped.
			BaseAdapter listadapter = (BaseAdapter)activity.getListAdapter();
			if(listadapter != null)
				listadapter.notifyDataSetChanged();
		}
	}

}
