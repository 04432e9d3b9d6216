/*
 * Background pass over the activity's playlist that brings the cache service's per-track state in
 * line with the settings and the player. Tracks that should no longer be kept are marked
 * unavailable, queued downloads are started, and stale play states are reset to STOPPED. The
 * current track gets PLAYING, STREAMING or PAUSED. With no player service bound, only the
 * availability pass runs. The result says whether anything changed, and onPostExecute then
 * refreshes the list adapter on the UI thread.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask7 extends AsyncTask
{
    CacheRefreshTask7()
    {
        // The activity reference starts as null and must be assigned before execute; otherwise
        // doInBackground fails at its first null check.
        audio = null;
    }

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        boolean listChanged = false;
        // Without a playlist or a bound cache service there is nothing to reconcile, so the result
        // is false and the list is not refreshed.
        if(audio.mPlaylist == null || audio.mAudioCacheService == null)
        {
            if(audio.mPlaylist == null || audio.mAudioCacheService != null);
            return new Boolean(false);
        }
        // Both settings are read once per run, so a change made during the loop applies only to
        // the next run.
        boolean cache_playlists = PlaybackSettings.isCachingEnabled();
        boolean auto_download = PlaybackSettings.isAutoQueueEnabled();
        if(audio.mAudioService != null)
        {
            boolean isPlayingPlaylist = audio.mPlaylist.isSamePlaylist(audio.mAudioService.getPlaylist());
            // When the player is on a different playlist, the empty item is used, so no entry
            // counts as current.
            AudioItem currentItem = isPlayingPlaylist ? audio.mAudioService.getCurrentItem() : AudioItem.empty();
            int size = audio.mPlaylist.size();
            // The loop also stops as soon as the task is cancelled, which can leave later entries
            // unchanged.
            for(int i = 0; i < size && !isCancelled(); i++)
            {
                AudioItem ai = audio.mPlaylist.getItem(i);
                if(ai == null)
                    continue;
                String id = ai.getUri();
                boolean isCurrentTrack = AudioItem.isSame(ai, currentItem);
                if(audio.mAudioCacheService.hasItem(id))
                {
                    CacheItem cacheItem = audio.mAudioCacheService.getItem(id);
                    if(cacheItem.isCached())
                    {
                        // A cached file is kept only when caching is enabled and the activity
                        // still reports the id as cached; otherwise it is marked unavailable.
                        boolean shouldKeep = cache_playlists && Audio145917.isCached(audio, id);
                        if(!shouldKeep)
                        {
                            audio.mAudioCacheService.setAvailable(id, false);
                            listChanged = true;
                        }
                    }
                    CacheState cacheState = cacheItem.getState();
                    // A queued entry starts downloading only when auto-queue is on, the item is
                    // cacheable and the item is not a live stream.
                    if(auto_download && cacheState == CacheState.QUEUED)
                    {
                        if(ai.isCacheable() && !ai.getTrackType().isLiveStream())
                            audio.mAudioCacheService.startDownload(ai.getUri(), false, false);
                    } else
                    if((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!isPlayingPlaylist || !isCurrentTrack))
                    {
                        // A PLAYING or STREAMING state on any entry other than the one now playing
                        // is stale, so it is reset to STOPPED.
                        audio.mAudioCacheService.setStatus(id, CacheState.STOPPED);
                        listChanged = true;
                    }
                }
                // The current track's state is set from the player, whether or not the cache
                // service has an entry for it; when the player is neither playing nor paused, the
                // state is left as it is.
                if(isPlayingPlaylist && isCurrentTrack)
                    if(audio.mAudioService.isPlaying())
                    {
                        if(audio.mAudioService.isStreaming())
                        {
                            audio.mAudioCacheService.setStatus(id, CacheState.STREAMING);
                            listChanged = true;
                        } else
                        {
                            audio.mAudioCacheService.setStatus(id, CacheState.PLAYING);
                            listChanged = true;
                        }
                    } else
                    if(audio.mAudioService.isPaused())
                    {
                        audio.mAudioCacheService.setStatus(id, CacheState.PAUSED);
                        listChanged = true;
                    }
            }

        } else
        {
            // Without a player service, no entry can be current, so only the cache-availability
            // check runs.
            int size = audio.mPlaylist.size();
            for(int i = 0; i < size && !isCancelled(); i++)
            {
                AudioItem ai = audio.mPlaylist.getItem(i);
                if(ai == null)
                    continue;
                String id = ai.getUri();
                if(audio.mAudioCacheService.hasItem(id) && audio.mAudioCacheService.getItem(id).isCached())
                {
                    boolean shouldKeep = cache_playlists && Audio145917.isCached(audio, id);
                    if(!shouldKeep)
                    {
                        audio.mAudioCacheService.setAvailable(id, false);
                        listChanged = true;
                    }
                }
            }

        }
        // True when at least one status or availability was changed, which tells onPostExecute to
        // redraw.
        return new Boolean(listChanged);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Boolean listChanged = (Boolean)obj;
        // A cancelled run or an unchanged list skips the redraw.
        if(!isCancelled() && listChanged.booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Set by the creator before execute; read from the background thread.
     */
    Audio145917 audio;
}
