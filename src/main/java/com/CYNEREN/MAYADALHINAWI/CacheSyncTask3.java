/*
 * Runs off the UI thread to bring the cache service's records for an Audio146009 playlist in line
 * with the audio service and the settings. doInBackground walks the playlist by index, stops early
 * once cancelled, and returns a Boolean telling whether any record was written. onPostExecute
 * redraws the list adapter only when that is true and the task was not cancelled. The activity
 * field must be set before execute, because it is dereferenced without a null check.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Syncs the cache availability and playback state of every playlist item.
final class CacheSyncTask3 extends AsyncTask {
  /**
   * Assigned from outside before execute; read on the worker thread and again on the UI thread.
   */
  Audio146009 activity;

  @Override
  protected final Object doInBackground(Object[] params) {
    boolean changed = false;
    // With no playlist or no cache service, nothing is touched and false is returned.
    if(activity.playlist != null) {
      if(activity.audioCacheService != null) {
        boolean keep = PlaybackSettings.isCachingEnabled();
        boolean prefetch = PlaybackSettings.isAutoQueueEnabled();
        int i;
        // When an audio service is bound, states are also matched to what it is playing; otherwise
        // only availability is checked.
        if(activity.audioService != null) {
          // active is true only when the service holds this same playlist; otherwise current is an
          // empty item, so no entry counts as current.
          boolean active = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
          AudioItem current = active ? activity.audioService.getCurrentItem() : AudioItem.empty();
          int count = activity.playlist.size();
          i = 0;
          while(i < count && !isCancelled()) {
            AudioItem item = activity.playlist.getItem(i);
            if(item != null) {
              String key = item.getUri();
              boolean isCurrent = AudioItem.isSame(item, current);
              if(activity.audioCacheService.hasItem(key)) {
                CacheItem cacheItem = activity.audioCacheService.getItem(key);
                if(cacheItem.isCached()) {
                  // An available entry is marked unavailable unless caching is on and the cached
                  // file is still on disk.
                  label_55:
                  {
                    if(keep  && Audio146009.isCached(activity, key)) {
                      break label_55;
                    }
                    activity.audioCacheService.setAvailable(key, false);
                    changed = true;
                  }
                }
                CacheState status = cacheItem.getState();
                // With auto-queue on, a queued entry whose item is cacheable and not a live stream
                // starts downloading; this does not set changed.
                if(prefetch && status == CacheState.QUEUED) {
                  if(item.isCacheable() && !item.getTrackType().isLiveStream()) {
                    activity.audioCacheService.startDownload(item.getUri(), false, false);
                  }
                }
                else {
                  // A record still marked playing or streaming is reset to STOPPED unless it is
                  // the current item of the active playlist, for example after the service has
                  // moved on to another track.
                  if((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!active || !isCurrent)) {
                    activity.audioCacheService.setStatus(key, CacheState.STOPPED);
                    changed = true;
                  }
                }
              }
              // The current item gets the live state, with STREAMING taking priority over PLAYING,
              // even when it has no cache record. Since changed is set each time, the list redraws
              // on every run while playing or paused. A stopped player sets nothing.
              if(active && isCurrent) {
                if(activity.audioService.isPlaying()) {
                  if(activity.audioService.isStreaming()) {
                    activity.audioCacheService.setStatus(key, CacheState.STREAMING);
                    changed = true;
                  }
                  else {
                    activity.audioCacheService.setStatus(key, CacheState.PLAYING);
                    changed = true;
                  }
                }
                else {
                  if(activity.audioService.isPaused()) {
                    activity.audioCacheService.setStatus(key, CacheState.PAUSED);
                    changed = true;
                  }
                }
              }
            }
            ++i;
          }
        }
        else {
          int count = activity.playlist.size();
          i = 0;
          // Same availability rule as the branch above, with no state changes.
          while(i < count && !isCancelled()) {
            AudioItem item = activity.playlist.getItem(i);
            if(item != null) {
              String key = item.getUri();
              if(activity.audioCacheService.hasItem(key)) {
                label_180: {
                  if(!activity.audioCacheService.getItem(key).isCached() || keep && Audio146009.isCached(activity, key)) {
                    break label_180;
                  }
                  activity.audioCacheService.setAvailable(key, false);
                  changed = true;
                }
              }
            }
            ++i;
          }
        }
      }
    }
    // Boxed so it can travel through AsyncTask's untyped result to onPostExecute.
    Object result = new Boolean(changed);
    return result;
  }

  /**
   * After a cancel, AsyncTask calls this instead of onPostExecute, so a cancelled run leaves the
   * list unchanged.
   */
  protected final void onCancelled() {
  }

  protected final void onPostExecute(Object result) {
    Boolean changed = (Boolean)result;
    // doInBackground never returns null, so unboxing here cannot throw.
    if(!this.isCancelled() && changed) {
      BaseAdapter adapter = ((BaseAdapter)activity.getListAdapter());
      if(adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }
}
