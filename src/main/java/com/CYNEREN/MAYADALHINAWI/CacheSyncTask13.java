/*
 * Runs in the background for Audio145965, bringing the cache service's per-track records in line
 * with the playback service and redrawing the list if any record changed. With a playback service
 * it clears stale cached flags, starts downloads for queued tracks, sets PLAYING or STREAMING
 * records to STOPPED unless they belong to the current track of the same playlist, and writes that
 * track's live state. Without one, only stale cached flags are cleared. onPostExecute calls
 * notifyDataSetChanged unless the task was cancelled.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask13 extends AsyncTask {
   /**
    * This field must be set before execute, because every step reads the playlist, services and
    * adapter through it.
    */
   Audio145965 audio;

   // Brings the cache flags and playback states of the playlist's tracks in line with the player.
   final protected Object doInBackground(Object[] objects) {
      boolean hasChanges = false;
      // If there is no playlist or no cache service, nothing is checked and false is returned.
      if(this.audio.playlist != null && this.audio.audioCacheService != null) {
         boolean keepPlayed = PlaybackSettings.isCachingEnabled();
         boolean prefetchEnabled = PlaybackSettings.isAutoQueueEnabled();
         if(this.audio.audioService != null) {
            // When the player holds another playlist, currentTrack is an empty item and isCurrent
            // is false. Every PLAYING or STREAMING record is then set to STOPPED, and no live
            // state is written.
            boolean isCurrent = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
            AudioItem currentTrack;
            if(isCurrent) {
               currentTrack = this.audio.audioService.getCurrentItem();
            } else {
               currentTrack = AudioItem.empty();
            }

            int trackCount = this.audio.playlist.size();

            // Cancellation is checked per track. Records already written stay as they are.
            for(int i = 0; i < trackCount && !this.isCancelled(); ++i) {
               AudioItem track = this.audio.playlist.getItem(i);
               if(track != null) {
                  String trackId = track.getUri();
                  boolean isCurrentTrack = AudioItem.isSame(track, currentTrack);
                  if(this.audio.audioCacheService.hasItem(trackId)) {
                     CacheItem cacheItem = this.audio.audioCacheService.getItem(trackId);
                     // The cached flag is cleared unless caching is on and the cached file
                     // exists; both must hold to keep it.
                     if(cacheItem.isCached() && !(keepPlayed && this.audio.isCached(trackId))) {
                        this.audio.audioCacheService.setAvailable(trackId, false);
                        hasChanges = true;
                     }

                     CacheState state = cacheItem.getState();
                     // QUEUED tracks are downloaded only when auto-queue is on and the track is
                     // cacheable and not a live stream. Starting a download does not set hasChanges.
                     if(prefetchEnabled && state == CacheState.QUEUED) {
                        if(track.isCacheable() && !track.getTrackType().isLiveStream()) {
                           this.audio.audioCacheService.startDownload(track.getUri(), false, false);
                        }
                     } else if(state == CacheState.PLAYING || state == CacheState.STREAMING) {
                        if(!isCurrent || !isCurrentTrack) {
                           this.audio.audioCacheService.setStatus(trackId, CacheState.STOPPED);
                           hasChanges = true;
                        }
                     }
                  }

                  // This also runs for tracks without a cache record. A playing player writes
                  // STREAMING or PLAYING depending on isStreaming, and a paused one writes PAUSED.
                  // The stop branch above never handles this same track, so the two never both
                  // write.
                  if(isCurrent && isCurrentTrack) {
                     if(this.audio.audioService.isPlaying()) {
                        if(this.audio.audioService.isStreaming()) {
                           this.audio.audioCacheService.setStatus(trackId, CacheState.STREAMING);
                           hasChanges = true;
                        } else {
                           this.audio.audioCacheService.setStatus(trackId, CacheState.PLAYING);
                           hasChanges = true;
                        }
                     } else if(this.audio.audioService.isPaused()) {
                        this.audio.audioCacheService.setStatus(trackId, CacheState.PAUSED);
                        hasChanges = true;
                     }
                  }
               }
            }
         } else {
            // With no playback service there is no current track, so play states are left alone.
            int trackCount = this.audio.playlist.size();

            for(int i = 0; i < trackCount && !this.isCancelled(); ++i) {
               AudioItem track = this.audio.playlist.getItem(i);
               if(track != null) {
                  String trackId = track.getUri();
                  if(this.audio.audioCacheService.hasItem(trackId) && this.audio.audioCacheService.getItem(trackId).isCached() && !(keepPlayed && this.audio.isCached(trackId))) {
                     this.audio.audioCacheService.setAvailable(trackId, false);
                     hasChanges = true;
                  }
               }
            }
         }
      }

      // The result is true if any flag or status was written. A started download alone leaves it
      // false.
      return new Boolean(hasChanges);
   }

   final protected void onCancelled() {
   }

   final protected void onPostExecute(Object result) {
      boolean hasChanges = ((Boolean)result).booleanValue();
      if(!this.isCancelled() && hasChanges) {
         // A null adapter skips the redraw.
         BaseAdapter adapter = (BaseAdapter)this.audio.getListAdapter();
         if(adapter != null) {
            adapter.notifyDataSetChanged();
            return;
         }
      }

   }
}
