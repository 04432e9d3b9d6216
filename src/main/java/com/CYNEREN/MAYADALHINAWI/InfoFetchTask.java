/*
 * Works off the main thread over each entry of an Audio145968 playlist, updating that entry's
 * record in the activity's cache service. It returns whether any record changed, and onPostExecute
 * then refreshes the list adapter. The activity field must be assigned before execute, since
 * nothing else here sets it. With the playback service bound, statuses follow the service's
 * current item; without it, only the availability of cached entries is rechecked.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache entries of the playlist in line with the playback state.
final class InfoFetchTask extends AsyncTask {
   Audio145968 activity;

   @Override
   protected final Object doInBackground(Object[] params) {
      boolean changed;
      // A missing playlist or cache service skips all work and yields false.
      if(this.activity.playlist != null && this.activity.cacheService != null) {
         // The two settings are read once at the start, so they stay fixed for the whole pass.
         boolean keepCached = PlaybackSettings.isCachingEnabled();
         boolean autoDownload = PlaybackSettings.isAutoQueueEnabled();
         if(this.activity.audioService != null) {
            // If the service plays a different playlist, the status check below stops every
            // PLAYING or STREAMING record, whatever the current item is.
            boolean samePlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
            AudioItem currentItem;
            if(samePlaylist) {
               currentItem = this.activity.audioService.getCurrentItem();
            } else {
               currentItem = AudioItem.empty();
            }

            int count = this.activity.playlist.size();
            changed = false;

            // Cancellation is checked before each entry; records already changed stay changed.
            for(int index = 0; index < count && !this.isCancelled(); ++index) {
               AudioItem item = this.activity.playlist.getItem(index);
               if(item != null) {
                  String key = item.getUri();
                  boolean isCurrent = AudioItem.isSame(item, currentItem);
                  if(this.activity.cacheService.hasItem(key)) {
                     CacheItem cacheItem = this.activity.cacheService.getItem(key);
                     // A cached entry is marked unavailable unless caching is on and its file is
                     // still there.
                     if(cacheItem.isCached() && (!keepCached || !this.activity.isCached(key))) {
                        this.activity.cacheService.setAvailable(key, false);
                        changed = true;
                     }

                     CacheState status = cacheItem.getState();
                     // A QUEUED entry starts a download only when auto-download is on and the item
                     // needs one and is no live stream. Starting a download does not set
                     // changed.
                     if(autoDownload && status == CacheState.QUEUED) {
                        if(item.isCacheable() && !item.getTrackType().isLiveStream()) {
                           this.activity.cacheService.startDownload(item.getUri(), false, false);
                        }
                     } else if((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                        this.activity.cacheService.setStatus(key, CacheState.STOPPED);
                        changed = true;
                     }
                  }

                  // The current entry gets STREAMING, PLAYING or PAUSED from the service state,
                  // even with no record found by hasItem(key). A service that is neither playing
                  // nor paused leaves the status unchanged.
                  if(samePlaylist && isCurrent) {
                     if(this.activity.audioService.isPlaying()) {
                        if(this.activity.audioService.isStreaming()) {
                           this.activity.cacheService.setStatus(key, CacheState.STREAMING);
                           changed = true;
                        } else {
                           this.activity.cacheService.setStatus(key, CacheState.PLAYING);
                           changed = true;
                        }
                     } else if(this.activity.audioService.isPaused()) {
                        this.activity.cacheService.setStatus(key, CacheState.PAUSED);
                        changed = true;
                     }
                  }
               }
            }
         } else {
            // Without the playback service, only cached entries whose file is gone, or any cached
            // entry when caching is off, are made unavailable.
            int count = this.activity.playlist.size();
            changed = false;

            for(int index = 0; index < count && !this.isCancelled(); ++index) {
               AudioItem item = this.activity.playlist.getItem(index);
               if(item != null) {
                  String key = item.getUri();
                  if(this.activity.cacheService.hasItem(key) && this.activity.cacheService.getItem(key).isCached() && (!keepCached || !this.activity.isCached(key))) {
                     this.activity.cacheService.setAvailable(key, false);
                     changed = true;
                  }
               }
            }
         }
      } else {
         if(this.activity.playlist != null) {
            AudioCacheService cacheService = this.activity.cacheService;
         }

         changed = false;
      }

      return new Boolean(changed);
   }

   @Override
   protected final void onCancelled() {
   }

   @Override
   protected final void onPostExecute(Object result) {
      Boolean changed = (Boolean)result;
      // The refresh is skipped when the task was cancelled or nothing changed; getListAdapter must
      // return a BaseAdapter.
      if(!this.isCancelled() && changed.booleanValue()) {
         BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
         if(adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }

   }
}
