/*
 * Runs a background pass that checks each playlist entry's cache record against the files on disk
 * and against what the playback service is doing, then refreshes the list if anything changed.
 * doInBackground walks the activity's playlist, writes availability and playback states to the
 * cache service, and returns whether any record changed. onPostExecute notifies the adapter only
 * for a true result on a task that was not cancelled. The activity field must be assigned before
 * execute, since every step dereferences it.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask943 extends AsyncTask {
   Audio145943 activity;

   @Override
   protected final void onCancelled() {
   }

   @Override
   protected final void onPostExecute(Object result) {
      // doInBackground always returns a non-null Boolean, so unboxing a result it produced cannot
      // fail.
      Boolean changed = (Boolean)result;
      if(this.isCancelled() || !changed.booleanValue()) {
         return;
      }

      BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
      if(adapter != null) {
         adapter.notifyDataSetChanged();
      }

   }

   @Override
   protected final Object doInBackground(Object[] params) {
      // Any write to the cache service sets this flag, so one changed entry is enough to trigger a
      // list refresh.
      boolean listChanged = false;
      if(this.activity.playlist != null && this.activity.cacheService != null) {
         boolean removeUpdated = PlaybackSettings.isCachingEnabled();
         boolean fetchLyrics = PlaybackSettings.isAutoQueueEnabled();
         if(this.activity.audioService != null) {
            // currentSource is true only when the service is playing this activity's playlist;
            // otherwise the current item is AudioItem.empty(), and the live-status step below also
            // requires currentSource, so no entry gets a live status.
            boolean currentSource = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
            AudioItem currentItem = currentSource?this.activity.audioService.getCurrentItem():AudioItem.empty();
            int skipCount = this.activity.playlist.size();

            // isCancelled is checked on every step so a cancelled task stops early, and
            // onPostExecute then ignores its partial result.
            for(int i = 0; i < skipCount && !this.isCancelled(); ++i) {
               AudioItem item = this.activity.playlist.getItem(i);
               if(item != null) {
                  String audioSource = item.getUri();
                  boolean isCurrentItem = AudioItem.isSame(item, currentItem);
                  if(this.activity.cacheService.hasItem(audioSource)) {
                     CacheItem state = this.activity.cacheService.getItem(audioSource);
                     // A cached entry is marked unavailable unless caching is on and its file
                     // still exists.
                     if(state.isCached() && !(removeUpdated && this.activity.isCached(audioSource))) {
                        this.activity.cacheService.setAvailable(audioSource, false);
                        listChanged = true;
                     }

                     CacheState state1 = state.getState();
                     // With auto-queue on, a queued remote item that is not a live stream starts
                     // downloading.
                     if(fetchLyrics && state1 == CacheState.QUEUED) {
                        if(item.isRemote() && !item.getTrackType().isLiveStream()) {
                           this.activity.cacheService.startDownload(item.getUri(), false, false);
                        }
                     } else if((state1 == CacheState.PLAYING || state1 == CacheState.STREAMING) && (!currentSource || !isCurrentItem)) {
                        this.activity.cacheService.setStatus(audioSource, CacheState.STOPPED);
                        listChanged = true;
                     }
                  }

                  // The live status is written whether or not the item has a cache record. A
                  // service that is neither playing nor paused leaves the record as it was.
                  if(currentSource && isCurrentItem) {
                     if(this.activity.audioService.isPlaying()) {
                        if(this.activity.audioService.isStreaming()) {
                           this.activity.cacheService.setStatus(audioSource, CacheState.STREAMING);
                           listChanged = true;
                        } else {
                           this.activity.cacheService.setStatus(audioSource, CacheState.PLAYING);
                           listChanged = true;
                        }
                     } else if(this.activity.audioService.isPaused()) {
                        this.activity.cacheService.setStatus(audioSource, CacheState.PAUSED);
                        listChanged = true;
                     }
                  }
               }
            }
         } else {
            // Without the playback service only the availability check runs, and playback states
            // are left unchanged.
            int audioSource1 = this.activity.playlist.size();

            for(int i = 0; i < audioSource1 && !this.isCancelled(); ++i) {
               AudioItem item1 = this.activity.playlist.getItem(i);
               if(item1 != null) {
                  String audioSource2 = item1.getUri();
                  if(this.activity.cacheService.hasItem(audioSource2)) {
                     CacheItem state2 = this.activity.cacheService.getItem(audioSource2);
                     if(state2.isCached() && !(removeUpdated && this.activity.isCached(audioSource2))) {
                        this.activity.cacheService.setAvailable(audioSource2, false);
                        listChanged = true;
                     }
                  }
               }
            }
         }
      }

      return new Boolean(listChanged);
   }
}
