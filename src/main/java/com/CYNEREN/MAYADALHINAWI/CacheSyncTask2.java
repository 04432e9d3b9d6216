/*
 * Brings the cache service's per-item states for the Audio145998 playlist in line with playback on
 * a background thread, then redraws the list if anything changed. doInBackground walks every
 * playlist item and marks cached entries unavailable when caching is off or the file is missing.
 * When the playback service is present, it also starts queued downloads, stops stale playing or
 * streaming entries, and sets the current item's state from the player. The resulting Boolean
 * drives onPostExecute.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask2 extends AsyncTask
{
    /**
     * No constructor sets this field, so the creator must assign it before execute; every step
     * below reads it.
     */
    Audio145998 activity;
    
    @Override
    protected final void onCancelled()
    {
    }
    
    // Brings the cache states of the playlist's items in line with playback; returns whether any changed
    @Override
    protected final Object doInBackground(Object[] params)
    {boolean changed = false;
      // Without a playlist or a cache service, nothing is checked and the result is false.
      if (activity.playlist != null && activity.audioCacheService != null)
      { boolean keepCached = PlaybackSettings.isCachingEnabled();
        boolean autoDownload = PlaybackSettings.isAutoQueueEnabled();
        
        if (activity.audioService != null)
        { boolean isCurrent = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
          AudioItem currentItem = isCurrent ? activity.audioService.getCurrentItem() : AudioItem.empty();
          int count = activity.playlist.size();
          int index = 0;
          
          for (index = 0; index < count; ++index)
          {
        	  // Cancellation is checked once per item, so a cancelled task stops before the next
        	  // item and still returns what changed so far.
        	  if (this.isCancelled())
                  break;
        	  
              AudioItem audioItem = activity.playlist.getItem(index);
              
              if (audioItem != null)
              { String path = audioItem.getUri();
            	  boolean sameItem = AudioItem.isSame(audioItem, currentItem);
                
                if (activity.audioCacheService.hasItem(path))
                {
                  CacheItem cacheItem = activity.audioCacheService.getItem(path);
                  
                  // Cached entries lose availability unless caching is on and the cached file is
                  // still there.
                  if (cacheItem.isCached() && !(keepCached && activity.isCached(path)))
                  {
                    activity.audioCacheService.setAvailable(path, false);
                    changed = true;
                  }
                  
                  CacheState state = cacheItem.getState();
                  
                  // A queued entry starts downloading only with auto-queue on, for a cacheable
                  // item that is not a live stream.
                  if (autoDownload && state == CacheState.QUEUED)
                  {
                    if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream())
                      activity.audioCacheService.startDownload(audioItem.getUri(), false, false);
                  }
                  else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrent || !sameItem))
                  {
                    activity.audioCacheService.setStatus(path, CacheState.STOPPED);
                    changed = true;
                  }
                }
                
                // This runs whether or not the item has a cache entry, and each call counts as a
                // change. A playing or paused current item therefore always makes onPostExecute
                // refresh the adapter. A player that is neither playing nor paused leaves the
                // state unchanged.
                if (isCurrent && sameItem)
                {
                  if (activity.audioService.isPlaying())
                  {
                    if (activity.audioService.isStreaming())
                    {
                      activity.audioCacheService.setStatus(path, CacheState.STREAMING);
                      changed = true;
                    }
                    else
                    {
                      activity.audioCacheService.setStatus(path, CacheState.PLAYING);
                      changed = true;
                    }
                  }
                  else if (activity.audioService.isPaused())
                  {
                    activity.audioCacheService.setStatus(path, CacheState.PAUSED);
                    changed = true;
                  }
                }
              }
          }
      }
      else
      { int count = activity.playlist.size();
        int index = 0;

        // Without the playback service, only cached entries are checked. Statuses are never
        // changed here.
        for (; index < count; ++index)
        { AudioItem audioItem = null;
          if (this.isCancelled())
            break;

          audioItem = activity.playlist.getItem(index);
          if (audioItem != null)
          { String path = audioItem.getUri();

            if (activity.audioCacheService.hasItem(path))
            {
              CacheItem cacheItem = null;
              cacheItem = activity.audioCacheService.getItem(path);

              if (cacheItem.isCached())
              {
                if (!(keepCached && activity.isCached(path)))
                {
                  activity.audioCacheService.setAvailable(path, false);
                  changed = true;
                }
              }
            }
          }
        }

      }
      }
      else
      {
        if (activity.playlist != null)
        {
          AudioCacheService cacheService = activity.audioCacheService;
        }
      }

      // True means at least one availability or status was written during this pass.
      return new Boolean(changed);
    }
    
    @Override
    protected final void onPostExecute(Object result)
    {
    	Boolean changed = (Boolean)result;
        
        // Results from a cancelled task are dropped without touching the adapter.
        if (!this.isCancelled())
        {
          if (changed.booleanValue())
          { Object adapter = activity.getListAdapter();
            
            if (adapter != null)
              ((BaseAdapter) adapter).notifyDataSetChanged();
          }
        }
    }
}
