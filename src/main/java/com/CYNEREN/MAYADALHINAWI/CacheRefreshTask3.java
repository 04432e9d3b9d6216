/*
 * Runs off the UI thread to bring the cache service's records for an Audio146007 playlist in line
 * with the audio service and the settings. doInBackground walks the playlist by index, stops early
 * once cancelled, and returns a Boolean telling whether any record was written. onPostExecute then
 * redraws the list, and only does so when that Boolean is true and the task was not cancelled. The
 * activity field must be set before execute, because it is dereferenced with no null check.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Syncs the cache availability and playback state of every playlist item.
final class CacheRefreshTask3 extends AsyncTask {
  /**
   * Assigned from outside before execute; read on the worker thread and again on the UI thread.
   */
  Audio146007 activity;

  @Override
  protected final Object doInBackground(Object[] params) {
    boolean changed = false;
    // With no playlist or no cache service, nothing is touched and false is returned.
    if(activity.playlist != null) {
      if(activity.cacheService != null) {
        boolean keep = PlaybackSettings.isCachingEnabled();
        boolean prefetch = PlaybackSettings.isAutoQueueEnabled();
        int i;
        // With an audio service, states are also matched to what it is playing; without one, only
        // availability is checked.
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
              if(activity.cacheService.hasItem(key)) {
                CacheItem cacheItem = activity.cacheService.getItem(key);
                if(cacheItem.isCached()) {
                  // An available entry is marked unavailable unless caching is on and the cached
                  // file is still on disk.
                  label_55:
                  {
                    if(keep  && Audio146007.isKeptByOthers(activity, key)) {
                      break label_55;
                    }
                    activity.cacheService.setAvailable(key, false);
                    changed = true;
                  }
                }
                CacheState status = cacheItem.getState();
                // With auto-queue on, a queued entry whose item is cacheable and not a live stream
                // starts downloading; this does not set changed.
                if(prefetch && status == CacheState.QUEUED) {
                  if(item.isCacheable() && !item.getTrackType().isLiveStream()) {
                    activity.cacheService.startDownload(item.getUri(), false, false);
                  }
                }
                else {
                  // A record still shown as playing or streaming is reset to STOPPED unless it
                  // belongs to the current item of the active playlist, for example after the
                  // service has moved on to the next track.
                  if((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!active || !isCurrent)) {
                    activity.cacheService.setStatus(key, CacheState.STOPPED);
                    changed = true;
                  }
                }
              }
              // The current item gets the live state, with STREAMING taking priority over PLAYING,
              // even when hasItem was false. Because changed is set each time, the list redraws on
              // every run while something is playing or paused; a stopped player sets nothing.
              if(active && isCurrent) {
                if(activity.audioService.isPlaying()) {
                  if(activity.audioService.isStreaming()) {
                    activity.cacheService.setStatus(key, CacheState.STREAMING);
                    changed = true;
                  }
                  else {
                    activity.cacheService.setStatus(key, CacheState.PLAYING);
                    changed = true;
                  }
                }
                else {
                  if(activity.audioService.isPaused()) {
                    activity.cacheService.setStatus(key, CacheState.PAUSED);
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
              if(activity.cacheService.hasItem(key)) {
                label_180: {
                  if(!activity.cacheService.getItem(key).isCached() || keep && Audio146007.isKeptByOthers(activity, key)) {
                    break label_180;
                  }
                  activity.cacheService.setAvailable(key, false);
                  changed = true;
                }
              }
            }
            ++i;
          }
        }
      }
    }
    // Boxed so it can pass through AsyncTask's untyped result to onPostExecute.
    Object result = new Boolean(changed);
    return result;
  }

  /**
   * AsyncTask calls this instead of onPostExecute after a cancel, so a cancelled run leaves the
   * list as it is.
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
