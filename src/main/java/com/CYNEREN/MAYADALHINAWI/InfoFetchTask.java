package com.CYNEREN.MAYADALHINAWI;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache entries of the playlist in line with the playback state.
final class InfoFetchTask extends AsyncTask {
   /**
    * Must be set before execute(); doInBackground reads it with no null check.
    */
   Audio145968 activity;

   /**
    * Runs off the UI thread and returns true only if some cache entry was changed. Returns false
    * when the playlist or the cache service is absent.
    */
   @Override
   protected final Object doInBackground(Object[] params) {
      boolean changed;
      if(this.activity.playlist != null && this.activity.audioCacheService != null) {
         boolean keepCached = PlaybackSettings.isKeepCached();
         boolean autoDownload = PlaybackSettings.isAutoDownload();
         if(this.activity.audioService != null) {
            // When the service plays another playlist, no item counts as current, so every PLAYING
            // or STREAMING entry here is set to STOPPED.
            boolean samePlaylist = this.activity.playlist.matchesPlaylist(this.activity.audioService.getPlaylist());
            AudioItem currentItem;
            if(samePlaylist) {
               currentItem = this.activity.audioService.getCurrentItem();
            } else {
               currentItem = AudioItem.none();
            }

            int count = this.activity.playlist.size();
            changed = false;

            // Checks isCancelled before each item, so a cancelled task stops partway and keeps the
            // changes already made.
            for(int index = 0; index < count && !this.isCancelled(); ++index) {
               AudioItem item = this.activity.playlist.getItem(index);
               if(item != null) {
                  String key = item.getKey();
                  boolean isCurrent = item.isSameAs(currentItem);
                  if(this.activity.audioCacheService.hasItem(key)) {
                     CacheItem cacheItem = this.activity.audioCacheService.getItem(key);
                     // An available entry is cleared unless keep-cached is on and this key is kept
                     // cached.
                     if(cacheItem.isAvailable() && (!keepCached || !Audio145968.isKeptCached(this.activity, key))) {
                        this.activity.audioCacheService.setAvailable(key, false);
                        changed = true;
                     }

                     CacheState status = cacheItem.getStatus();
                     // A QUEUED entry starts a download only when auto-download is on and the item
                     // needs one from a non-local source. Starting a download does not set
                     // changed.
                     if(autoDownload && status == CacheState.QUEUED) {
                        if(item.needsDownload() && !item.getSource().isLocal()) {
                           this.activity.audioCacheService.startDownload(item.getKey(), false, false);
                        }
                     } else if((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                        this.activity.audioCacheService.setStatus(key, CacheState.STOPPED);
                        changed = true;
                     }
                  }

                  // Runs whether or not the key has a cache entry. A service that is neither
                  // playing nor paused leaves the status as it is.
                  if(samePlaylist && isCurrent) {
                     if(this.activity.audioService.isPlaying()) {
                        if(this.activity.audioService.isStreaming()) {
                           this.activity.audioCacheService.setStatus(key, CacheState.STREAMING);
                           changed = true;
                        } else {
                           this.activity.audioCacheService.setStatus(key, CacheState.PLAYING);
                           changed = true;
                        }
                     } else if(this.activity.audioService.isPaused()) {
                        this.activity.audioCacheService.setStatus(key, CacheState.PAUSED);
                        changed = true;
                     }
                  }
               }
            }
         } else {
            // Without a playback service only availability is cleared, and no status is touched.
            int count = this.activity.playlist.size();
            changed = false;

            for(int index = 0; index < count && !this.isCancelled(); ++index) {
               AudioItem item = this.activity.playlist.getItem(index);
               if(item != null) {
                  String key = item.getKey();
                  if(this.activity.audioCacheService.hasItem(key) && this.activity.audioCacheService.getItem(key).isAvailable() && (!keepCached || !Audio145968.isKeptCached(this.activity, key))) {
                     this.activity.audioCacheService.setAvailable(key, false);
                     changed = true;
                  }
               }
            }
         }
      } else {
         if(this.activity.playlist != null) {
            AudioCacheService cacheService = this.activity.audioCacheService;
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
      // The list is redrawn only when something changed and the task was not cancelled.
      if(!this.isCancelled() && changed.booleanValue()) {
         BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
         if(adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }

   }
}
