/*
 * Runs in the background to bring each playlist item's cache entry in line with the caching
 * settings and, when the player service is bound, with what the player is doing. It then reports
 * whether anything changed, so the list can be redrawn on the UI thread. doInBackground reads the
 * Audio146005 fields playlist, audioCacheService and audioService and writes states through
 * audioCacheService. onPostExecute calls notifyDataSetChanged only for a run that was not
 * cancelled and changed something. Both settings are read once per run, so a change made during a
 * run takes effect on the next one.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask2 extends AsyncTask
{
    /**
     * Must be set before the task runs; doInBackground and onPostExecute dereference it without a
     * null check.
     */
    Audio146005 activity;

    // Brings the cache states of the playlist's items in line with the settings and the player; returns whether any changed
    protected final Object doInBackground(Object params[])
    {
        boolean changed;
        // Without both a playlist and the cache service there is nothing to reconcile, so the run
        // returns false and the adapter is left alone.
        if(activity.playlist == null || activity.audioCacheService == null)
        {
            if(activity.playlist != null)
            {
                AudioCacheService service = activity.audioCacheService;
            }
            changed = false;
            return new Boolean(changed);
        }
        boolean keepCached = PlaybackSettings.isCachingEnabled();
        boolean preload = PlaybackSettings.isAutoQueueEnabled();
        changed = false;
        // With the player service bound, the playing item can be singled out; without it, the else
        // branch below applies only the keep-cached rule.
        if(activity.audioService != null)
        {
            boolean inPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
            AudioItem currentItem;
            int i;
            // When the service plays a different playlist, currentItem is AudioItem.empty(), and
            // because inPlaylist is false every PLAYING or STREAMING entry is stopped below
            // whatever isSame returns.
            if(inPlaylist)
                currentItem = activity.audioService.getCurrentItem();
            else
                currentItem = AudioItem.empty();
            i = activity.playlist.size();
            // isCancelled is checked before each item, so a cancel stops the loop between items;
            // states changed so far stay changed, and onPostExecute then skips the redraw.
            for(int j = 0; j < i && !isCancelled(); j++)
            {
                AudioItem item = activity.playlist.getItem(j);
                if(item == null)
                    continue;
                String id = item.getUri();
                boolean isCurrent = AudioItem.isSame(item, currentItem);
                if(activity.audioCacheService.hasItem(id))
                {
                    CacheItem cacheitem = activity.audioCacheService.getItem(id);
                    if(cacheitem.isCached())
                    {
                        boolean keep;
                        // A cached file stays available only when keepCached is on and the activity's
                        // isCached accepts the id; otherwise it is marked unavailable.
                        if(keepCached && activity.isCached(id))
                            keep = true;
                        else
                            keep = false;
                        if(!keep)
                        {
                            activity.audioCacheService.setAvailable(id, false);
                            changed = true;
                        }
                    }
                    CacheState cachestate = cacheitem.getState();
                    // With auto-queue on, a QUEUED entry starts downloading unless the item is not
                    // cacheable or is a live stream; this does not count as a change.
                    if(preload && cachestate == CacheState.QUEUED)
                    {
                        if(item.isCacheable() && !item.getTrackType().isLiveStream())
                            activity.audioCacheService.startDownload(item.getUri(), false, false);
                    } else
                    if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!inPlaylist || !isCurrent))
                    {
                        // An entry still marked PLAYING or STREAMING that is not the player's
                        // current item is reset. For example, if the player moved from track 2 to
                        // track 3, track 2's entry goes from PLAYING to STOPPED here.
                        activity.audioCacheService.setStatus(id, CacheState.STOPPED);
                        changed = true;
                    }
                }
                // This runs even when hasItem(id) was false. The current item becomes STREAMING,
                // PLAYING or PAUSED from the player, and if the player is neither playing nor
                // paused its state is left as it was.
                if(inPlaylist && isCurrent)
                    if(activity.audioService.isPlaying())
                    {
                        if(activity.audioService.isStreaming())
                        {
                            activity.audioCacheService.setStatus(id, CacheState.STREAMING);
                            changed = true;
                        } else
                        {
                            activity.audioCacheService.setStatus(id, CacheState.PLAYING);
                            changed = true;
                        }
                    } else
                    if(activity.audioService.isPaused())
                    {
                        activity.audioCacheService.setStatus(id, CacheState.PAUSED);
                        changed = true;
                    }
            }

        } else
        {
            // Without the player service only the keep-cached rule runs; playback states are not
            // touched.
            int k = activity.playlist.size();
            for(int l = 0; l < k && !isCancelled(); l++)
            {
                AudioItem item = activity.playlist.getItem(l);
                if(item == null)
                    continue;
                String id = item.getUri();
                if(activity.audioCacheService.hasItem(id))
                {
                    CacheItem cacheitem = activity.audioCacheService.getItem(id);
                    if(cacheitem.isCached())
                    {
                        boolean keep;
                        if(keepCached && activity.isCached(id))
                            keep = true;
                        else
                            keep = false;
                        if(!keep)
                        {
                            activity.audioCacheService.setAvailable(id, false);
                            changed = true;
                        }
                    }
                }
            }

        }
        return new Boolean(changed);
    }

    protected final void onCancelled()
    {
    }

    protected final void onPostExecute(Object obj)
    {
        Boolean result = (Boolean)obj;
        // result is never null, because both return paths of doInBackground produce a Boolean.
        if(!isCancelled() && result.booleanValue())
        {
            BaseAdapter baseadapter = (BaseAdapter)activity.getListAdapter();
            // If the activity has no list adapter yet, nothing is redrawn.
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }
}
