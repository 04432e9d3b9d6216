package com.CYNEREN.MAYADALHINAWI;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * A background pass that brings cache entries in line with the activity's playlist. It clears the
 * cached flag on files that are no longer usable. When an audio service is bound, it also restarts
 * queued downloads and sets each item's playing, streaming, paused or stopped state. It returns
 * whether anything changed, and onPostExecute refreshes the list only for true.
 */
final class CacheRefreshTask10 extends AsyncTask
{
	
	/**
	 * Must be assigned before execute(), because doInBackground dereferences it without a check.
	 */
	Audio145937 activity;
	
	@Override
	protected final Object doInBackground(Object... params)
	{
		boolean changed;
		
		// With no playlist or no cache service, the pass returns false and touches nothing.
		if (activity.playlist == null || activity.cacheService == null)
		{
			changed = false;
			
			return Boolean.valueOf(changed);
		}
		
		// Both settings are read once, so every item in this pass is judged by the same values.
		boolean cacheEnabled = PlaybackSettings.isCachingEnabled();
		boolean keepData = PlaybackSettings.isAutoQueueEnabled();
		
		changed = false;
		
		if (activity.audioService != null)
		{
			boolean playingThis = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
			
			AudioItem currentTrack;
			
			// Only when the service plays this same playlist does its current item count as
			// current. Otherwise an empty item is compared against.
			if (playingThis) {
				currentTrack = activity.audioService.getCurrentItem();
			} else {
				currentTrack = AudioItem.empty();
			}
			
			int numItems = activity.playlist.size();
			
			for (int index = 0; index < numItems; ++index)
			{
				// Cancellation is checked before each item. Changes made before that point stay,
				// but onPostExecute skips the refresh when the task is cancelled.
				if (isCancelled())
				{
					break;
				}
				
				AudioItem item = activity.playlist.getItem(index);
				
				if (item != null)
				{
					String path = item.getUri();
					
					boolean current = AudioItem.isSame(item, currentTrack);
					
					if (activity.cacheService.hasItem(path))
					{
						CacheItem cacheItem = activity.cacheService.getItem(path);
						
						// The cached flag is cleared unless caching is enabled and the cached
						// file exists.
						if (cacheItem.isCached() && 
							!(cacheEnabled && activity.isCached(path)))
						{
							activity.cacheService.setAvailable(path, false);
							changed = true;
						}
						
						CacheState cacheState = cacheItem.getState();
						
						// With keepData, QUEUED entries are downloaded again only if cacheable and
						// not a live stream. They never reach the stop check.
						if (keepData && cacheState == CacheState.QUEUED)
						{
							if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
								activity.cacheService.startDownload(item.getUri(), false, false);
							}
						}
						else
						if ((cacheState == CacheState.PLAYING || 
							cacheState == CacheState.STREAMING) && 
							(!playingThis || !current))
						{
							activity.cacheService.setStatus(path, CacheState.STOPPED);
							changed = true;
						}
					}
					
					// The current item takes STREAMING or PLAYING while the service plays, or
					// PAUSED while it is paused. In any other state it is left unchanged. changed
					// is set even when the new state equals the old one.
					if (playingThis && current) {
						if (activity.audioService.isPlaying())
						{
							if (activity.audioService.isStreaming()) {
								activity.cacheService.setStatus(path, CacheState.STREAMING);
								changed = true;
							} else {
								activity.cacheService.setStatus(path, CacheState.PLAYING);
								changed = true;
							}
						}
						else
						if (activity.audioService.isPaused()) {
							activity.cacheService.setStatus(path, CacheState.PAUSED);
							changed = true;
						}
					}
				}
			}
		}
		else
		{
			// Without an audio service, only the availability check runs. Playback states are left
			// as they are.
			int numItems = activity.playlist.size();
			
			for (int index = 0; index < numItems; ++index)
			{
				if (isCancelled()) {
					break;
				} 
				
				AudioItem item = activity.playlist.getItem(index);
				
				if (item != null)
				{
					String path = item.getUri();
					
					if (activity.cacheService.hasItem(path))
					{
						CacheItem cacheItem = activity.cacheService.getItem(path);
						
						if (cacheItem.isCached() && 
							!(cacheEnabled && activity.isCached(path)))
						{
							activity.cacheService.setAvailable(path, false);
							changed = true;
						}
					}
				}
			}
		}
		
		return Boolean.valueOf(changed);
	}
	
	@Override
	protected final void onCancelled()
	{
		// No code
	}
	
	@Override
	protected final void onPostExecute(Object result)
	{
		Boolean changed = (Boolean) result;
		
		// A false result, or a task cancelled after finishing, leaves the list untouched.
		if (isCancelled() || !changed)
		{
			return;
		}
		
		BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
		
		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
	}
}
