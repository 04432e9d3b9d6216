/*
 * Off the UI thread, brings the cache service's entries for an Audio146000 playlist in line with
 * the settings and the player. Cached files no longer kept are marked unavailable. Entries shown
 * as PLAYING or STREAMING that are not the player's current item become STOPPED, and the current
 * item gets PLAYING, STREAMING or PAUSED. doInBackground returns a Boolean telling whether
 * anything changed, and onPostExecute refreshes the list adapter only then. The activity field
 * must be set before execute, since it is read without a null check.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateTask2 extends AsyncTask {
   Audio146000 activity;

   /**
    * Returns FALSE without touching the cache when the playlist or cache service is null. Each
    * loop ends at the last index or on cancellation and returns only the changes found so far.
    * Null entries are skipped.
    */
   protected final Object doInBackground(Object... params) {
      boolean noChange = false;
      Object changed;
      if(this.activity.playlist != null && this.activity.audioCacheService != null) {
         boolean keepCache = PlaybackSettings.isCachingEnabled();
         boolean removeCache = PlaybackSettings.isAutoQueueEnabled();

         if(this.activity.audioService != null) {
            // When the player holds a different playlist, currentItem is AudioItem.empty() and
            // inPlaylist is false. No entry then gets a live status below, and any PLAYING or
            // STREAMING entry is set to STOPPED.
            boolean inPlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
            AudioItem currentItem = null;
            if(inPlaylist) {
               currentItem = this.activity.audioService.getCurrentItem();
            } else {
               currentItem = AudioItem.empty();
            }

            boolean anyChanged = false;
            int count = this.activity.playlist.size();

            for(int i = 0; i < count && !this.isCancelled(); ++i) {
               AudioItem item = this.activity.playlist.getItem(i);
               boolean current = false;
               if(item != null) {
                  String id = item.getUri();
                  current = AudioItem.isSame(item, currentItem);
                  CacheState st;
                  if(this.activity.audioCacheService.hasItem(id)) {
                     CacheItem cache = this.activity.audioCacheService.getItem(id);
                     if(cache.isCached()) {
                        // Availability is kept only when caching is enabled and the activity still
                        // reports the id as cached. For example, with caching off, each cached
                        // entry is marked unavailable and sets anyChanged.
                        boolean keep = keepCache && this.activity.isCached(id);
                        if(!keep) {
                           this.activity.audioCacheService.setAvailable(id, false);
                           anyChanged = true;
                        }
                     }

                     st = cache.getState();
                     // With auto-queue on, a queued remote item that is not a live stream is
                     // downloaded. This does not set anyChanged.
                     if(removeCache && st == CacheState.QUEUED) {
                        if(item.isRemote() && !item.getTrackType().isLiveStream()) {
                           this.activity.audioCacheService.startDownload(item.getUri(), false, false);
                        }
                     } else if((st == CacheState.PLAYING || st == CacheState.STREAMING) && (!inPlaylist || !current)) {
                        this.activity.audioCacheService.setStatus(id, CacheState.STOPPED);
                        anyChanged = true;
                     }
                  }

                  // Runs even if hasItem was false, so setStatus may be called for an id the cache
                  // service did not hold. A current item neither playing nor paused keeps its
                  // status and records no change.
                  if(inPlaylist && current) {
                     if(this.activity.audioService.isPlaying()) {
                        if(this.activity.audioService.isStreaming()) {
                           st = CacheState.STREAMING;
                           this.activity.audioCacheService.setStatus(id, st);
                           anyChanged = true;
                        } else {
                           st = CacheState.PLAYING;
                           this.activity.audioCacheService.setStatus(id, st);
                           anyChanged = true;
                        }
                     } else if(this.activity.audioService.isPaused()) {
                        this.activity.audioCacheService.setStatus(id, CacheState.PAUSED);
                        anyChanged = true;
                     }
                  }
               }
            }

            changed = Boolean.valueOf(anyChanged);
         } else {
            // With no player bound, only the availability pass runs and statuses are left as they
            // are.
            boolean anyRemoved = false;
            int cnt = this.activity.playlist.size();

            for(int j = 0; j < cnt && !this.isCancelled(); ++j) {
               AudioItem it = this.activity.playlist.getItem(j);
               if(it != null) {
                  String idx = it.getUri();
                  if(this.activity.audioCacheService.hasItem(idx) && this.activity.audioCacheService.getItem(idx).isCached()) {
                     boolean rem = keepCache && this.activity.isCached(idx);
                     if(!rem) {
                        this.activity.audioCacheService.setAvailable(idx, false);
                        anyRemoved = true;
                     }
                  }
               }
            }

            changed = Boolean.valueOf(anyRemoved);
         }
      } else {
         if(this.activity.playlist != null) {
            ;
         }

         changed = Boolean.valueOf(noChange);
      }

      return changed;
   }

   protected final void onCancelled() {
   }

   /**
    * Runs on the UI thread. A FALSE result skips the redraw, and a null adapter is skipped too.
    */
   protected final void onPostExecute(Object result) {
      boolean changed = ((Boolean)result).booleanValue();
      if(!this.isCancelled() && changed) {
         BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
         if(adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }

   }
}
