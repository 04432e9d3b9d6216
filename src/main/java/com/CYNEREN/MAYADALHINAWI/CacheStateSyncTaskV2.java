/*
 * Syncs each playlist entry's record in audioCacheService with the settings and the player
 * service, running in the background, then redraws the list when anything changed. doInBackground
 * goes through the playlist of the shared audio object and hands a Boolean result to
 * onPostExecute. That method notifies the list adapter only for a true result on a task that was
 * not cancelled. With no player service bound, only cached records are rechecked. The audio field
 * is read with no null check and is not set here, so it must be assigned before execute.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/** Background task to synchronize the playlist UI with cache state. */
final class CacheStateSyncTaskV2 extends AsyncTask
{
    Audio145993 audio;

    @Override
    protected final Object doInBackground(Object[] params)
    {
        boolean playlistModified = false;

        // A missing playlist or cache service gives false, so no refresh follows.
        if (audio.playlist == null || audio.audioCacheService == null)
            return playlistModified;

        // The two settings are read once at the start; a change made mid-walk applies from the
        // next run.
        boolean keepCached = PlaybackSettings.isCachingEnabled();
        boolean limitWaiting = PlaybackSettings.isAutoQueueEnabled();

        if (audio.audioService != null)
        {
            // match holds only when the service plays this same playlist. Otherwise current is the
            // empty item, and the status block for the current entry is skipped.
            boolean match = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
            AudioItem current = match ? audio.audioService.getCurrentItem() : AudioItem.empty();
            int count = audio.playlist.size();

            for (int i = 0; i < count; i++)
            {
                // Checked per entry, so cancelling stops the walk early. A cancelled AsyncTask
                // gets onCancelled rather than onPostExecute.
                if (isCancelled())
                    break;

                AudioItem item = audio.playlist.getItem(i);
                if (item == null)
                    continue;

                String path = item.getUri();
                boolean same = AudioItem.isSame(item, current);

                if (audio.audioCacheService.hasItem(path))
                {
                    CacheItem cacheItem = audio.audioCacheService.getItem(path);
                    // Cached records lose availability unless caching is on and the audio object
                    // agrees the path is cached. With caching off, for example, every cached
                    // record is marked unavailable.
                    if (cacheItem.isCached() && !(keepCached && audio.isCached(path)))
                    {
                        audio.audioCacheService.setAvailable(path, false);
                        playlistModified = true;
                    }

                    CacheState state = cacheItem.getState();
                    // With limitWaiting on, queued entries that are cacheable and not a live stream
                    // are requested again.
                    if (limitWaiting && state == CacheState.QUEUED)
                    {
                        if (item.isCacheable() && !item.getTrackType().isLiveStream())
                            audio.audioCacheService.startDownload(item.getUri(), false, false);
                    }
                    else if (state == CacheState.PLAYING ||
                             state == CacheState.STREAMING)
                    {
                        // Playing or streaming records are set to STOPPED when the service is on
                        // another playlist or another item.
                        if (!match || !same)
                        {
                            audio.audioCacheService.setStatus(path, CacheState.STOPPED);
                            playlistModified = true;
                        }
                    }
                }

                // The entry the service is on takes STREAMING or PLAYING while playing, or PAUSED
                // when paused; in any other state it is left unchanged. This runs whether or not
                // the path has a cache record.
                if (match && same)
                {
                    if (audio.audioService.isPlaying())
                    {
                        if (audio.audioService.isStreaming())
                        {
                            audio.audioCacheService.setStatus(path, CacheState.STREAMING);
                            playlistModified = true;
                        }
                        else
                        {
                            audio.audioCacheService.setStatus(path, CacheState.PLAYING);
                            playlistModified = true;
                        }
                    }
                    else if (audio.audioService.isPaused())
                    {
                        audio.audioCacheService.setStatus(path, CacheState.PAUSED);
                        playlistModified = true;
                    }
                }
            }
        }
        else
        {
            // No player service: playback statuses are left alone and only availability is
            // rechecked.
            int count = audio.playlist.size();
            for (int i = 0; i < count; i++)
            {
                if (isCancelled())
                    break;

                AudioItem item = audio.playlist.getItem(i);
                if (item == null)
                    continue;

                String path = item.getUri();
                if (audio.audioCacheService.hasItem(path))
                {
                    CacheItem cacheItem = audio.audioCacheService.getItem(path);
                    if (cacheItem.isCached() && !(keepCached && audio.isCached(path)))
                    {
                        audio.audioCacheService.setAvailable(path, false);
                        playlistModified = true;
                    }
                }
            }
        }

        return playlistModified;
    }

    /**
     * Intentionally empty; cancellation needs no cleanup here.
     */
    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        boolean refresh = ((Boolean)result).booleanValue();
        // The refresh happens only for a true result on a task that was not cancelled, so a run
        // with no changes causes no redraw.
        if (!isCancelled() && refresh)
        {
            BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
