/*
 * On a background thread, brings the cache service's entries in line with the activity's playlist
 * and returns whether any entry changed. Cached entries lose availability when caching is off or
 * the file check fails. With the audio service bound, it also starts queued downloads, sets the
 * current item's status and stops stale ones. onPostExecute then refreshes the list on the UI
 * thread. activity must be assigned before execute, because doInBackground dereferences it without
 * a check.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask5 extends AsyncTask {
   Audio145905 activity;

   @Override
   protected final Object doInBackground(Object[] params) {
      boolean changed = false;
      if(this.activity.playlist != null && this.activity.cacheService != null) {
         // Both settings are read once per run, so a change during the loop applies on the next
         // run.
         boolean storageAvailable = PlaybackSettings.isCachingEnabled();
         boolean autoCacheEnabled = PlaybackSettings.isAutoQueueEnabled();
         if(this.activity.audioService != null) {
            boolean samePlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
            // When the service plays another playlist the empty item is used, and later checks
            // also test samePlaylist, so no entry counts as current.
            AudioItem currentItem = samePlaylist?this.activity.audioService.getCurrentItem():AudioItem.empty();
            int count = this.activity.playlist.size();

            // Cancellation is checked before each item, so a cancelled run stops early but keeps
            // the changes already made.
            for(int i = 0; i < count && !this.isCancelled(); ++i) {
               AudioItem item = this.activity.playlist.getItem(i);
               if(item != null) {
                  String id = item.getUri();
                  boolean isCurrent = AudioItem.isSame(item, currentItem);
                  if(this.activity.cacheService.hasItem(id)) {
                     CacheItem cacheItem = this.activity.cacheService.getItem(id);
                     // Example: with caching disabled, storageAvailable is false, so every cached
                     // entry in the playlist is marked unavailable whatever the file check says.
                     if(cacheItem.isCached() && (!storageAvailable || !Audio145905.isCached(this.activity, id))) {
                        this.activity.cacheService.setAvailable(id, false);
                        changed = true;
                     }

                     CacheState state = cacheItem.getState();
                     // Starting a download does not set changed, so on its own it never refreshes
                     // the list.
                     if(autoCacheEnabled && state == CacheState.QUEUED) {
                        if(item.isCacheable() && !item.getTrackType().isLiveStream()) {
                           this.activity.cacheService.startDownload(item.getUri(), false, false);
                        }
                     } else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                        this.activity.cacheService.setStatus(id, CacheState.STOPPED);
                        changed = true;
                     }
                  }

                  // Runs even when the cache service has no entry for id. changed is set on each
                  // run while the current item plays or is paused, even if the status was already
                  // right.
                  if(samePlaylist && isCurrent) {
                     if(this.activity.audioService.isPlaying()) {
                        if(this.activity.audioService.isStreaming()) {
                           this.activity.cacheService.setStatus(id, CacheState.STREAMING);
                           changed = true;
                        } else {
                           this.activity.cacheService.setStatus(id, CacheState.PLAYING);
                           changed = true;
                        }
                     } else if(this.activity.audioService.isPaused()) {
                        this.activity.cacheService.setStatus(id, CacheState.PAUSED);
                        changed = true;
                     }
                  }
               }
            }
         } else {
            // Without the audio service only the availability check runs; no status or download is
            // touched.
            int count = this.activity.playlist.size();

            for(int i = 0; i < count && !this.isCancelled(); ++i) {
               AudioItem item = this.activity.playlist.getItem(i);
               if(item != null) {
                  String id = item.getUri();
                  if(this.activity.cacheService.hasItem(id) && this.activity.cacheService.getItem(id).isCached() && (!storageAvailable || !Audio145905.isCached(this.activity, id))) {
                     this.activity.cacheService.setAvailable(id, false);
                     changed = true;
                  }
               }
            }
         }
      } else {
         if(this.activity.playlist != null) {
            AudioCacheService service = this.activity.cacheService;
         }

         changed = false;
      }

      Boolean result = new Boolean(changed);
      return result;
   }

   @Override
   protected final void onCancelled() {
   }

   @Override
   protected final void onPostExecute(Object result) {
      Boolean changed = (Boolean)result;
      if(!this.isCancelled() && changed.booleanValue()) {
         // The list adapter must be a BaseAdapter, or this cast throws.
         BaseAdapter listAdapter = (BaseAdapter)this.activity.getListAdapter();
         if(listAdapter != null) {
            listAdapter.notifyDataSetChanged();
         }
      }

   }
}
