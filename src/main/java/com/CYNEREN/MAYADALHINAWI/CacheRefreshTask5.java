/*
 * Runs in the background and brings the Audio145904 cache entries in line with the playlist and
 * the playback state, returning whether any entry changed. With the audio service bound, it walks
 * every playlist item. Cached entries may be marked unavailable, queued ones may start downloading
 * and stale PLAYING or STREAMING states are reset to STOPPED. The service's current item gets
 * PLAYING, STREAMING or PAUSED. Without the service, only the availability pass runs.
 * onPostExecute then refreshes the list adapter on the UI thread if anything changed.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask5 extends AsyncTask
{

    /**
     * The caller must set this before execute, because the constructor leaves it null. It is read
     * on the background thread and again in onPostExecute.
     */
    Audio145904 audio;

    CacheRefreshTask5()
    {
    }

    @Override
    protected Object doInBackground(Object aobj[])
    {
        boolean flag = false;
        boolean flag1 = false;
        // With no playlist or no cache service, nothing is checked and false is returned.
        if (audio.playlist == null || audio.audioCacheService == null)
        {
            if (audio.playlist != null) {
                AudioCacheService audiocacheservice = audio.audioCacheService;
            }
        } else
        {
            boolean flag2 = PlaybackSettings.isCachingEnabled();
            boolean flag3 = PlaybackSettings.isAutoQueueEnabled();
            if (audio.audioService != null)
            {
                // flag4 is true when the service plays this same playlist. Otherwise the empty
                // item stands in for the current one.
                boolean flag4 = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
                AudioItem audioitem;
                if (flag4)
                    audioitem = audio.audioService.getCurrentItem();
                else
                    audioitem = AudioItem.empty();
                int j = audio.playlist.size();
                // The loop stops early on cancel. onPostExecute also skips the adapter refresh
                // when the task is cancelled.
                for (int k = 0; k < j && !isCancelled(); k++)
                {
                    AudioItem audioitem1 = audio.playlist.getItem(k);
                    if (audioitem1 != null)
                    {
                        String s2 = audioitem1.getUri();
                        boolean flag5 = AudioItem.isSame(audioitem1, audioitem);
                        if (audio.audioCacheService.hasItem(s2))
                        {
                            CacheItem cacheitem = audio.audioCacheService.getItem(s2);
                            // flag is never set to true, so complete entries are marked not
                            // available. The exception is when caching is on and the cached file
                            // exists.
                            if (cacheitem.isCached() && (!flag2 || !Audio145904.isCached(audio, s2)))
                            {
                                audio.audioCacheService.setAvailable(s2, flag);
                                flag1 = true;
                            }
                            // flag3 is the auto-queue setting and flag2 the caching setting, both
                            // read once before the loop.
                            CacheState cachestate1 = cacheitem.getState();
                            // Queued entries start a download only when the auto-queue setting
                            // is on and the item is a cacheable file, not a live stream.
                            if (flag3 && cachestate1 == CacheState.QUEUED)
                            {
                                if (audioitem1.isCacheable() && !audioitem1.getTrackType().isLiveStream())
                                    audio.audioCacheService.startDownload(audioitem1.getUri(), false, flag);
                            } else
                            if (cachestate1 == CacheState.PLAYING || cachestate1 == CacheState.STREAMING)
                                if (!flag4 || !flag5)
                                {
                                    // This runs for a PLAYING or STREAMING entry when the service
                                    // plays another playlist or the entry is not its current item.
                                    // For example, a previous track left at PLAYING becomes
                                    // STOPPED.
                                    audio.audioCacheService.setStatus(s2, CacheState.STOPPED);
                                    flag1 = true;
                                }
                        }
                        // This runs even when the cache holds no entry for this URI. When the
                        // current item is neither playing nor paused, its status is left as it is.
                        if (flag4 && flag5)
                            if (audio.audioService.isPlaying())
                            {
                                if (audio.audioService.isStreaming())
                                {
                                    audio.audioCacheService.setStatus(s2, CacheState.STREAMING);
                                    flag1 = true;
                                } else
                                {
                                    audio.audioCacheService.setStatus(s2, CacheState.PLAYING);
                                    flag1 = true;
                                }
                            } else
                            if (audio.audioService.isPaused())
                            {
                                audio.audioCacheService.setStatus(s2, CacheState.PAUSED);
                                flag1 = true;
                            }
                    }
                }

            } else
            {
                // Without the audio service, no statuses are touched; only the availability rule
                // is applied.
                int i = audio.playlist.size();
                for (int l = 0; l < i && !isCancelled(); l++)
                {
                    AudioItem audioitem2 = audio.playlist.getItem(l);
                    if (audioitem2 != null)
                    {
                        String s3 = audioitem2.getUri();
                        if (audio.audioCacheService.hasItem(s3) && audio.audioCacheService.getItem(s3).isCached() && (!flag2 || !Audio145904.isCached(audio, s3)))
                        {
                            audio.audioCacheService.setAvailable(s3, flag);
                            flag1 = true;
                        }
                    }
                }

            }
        }
        // flag1 is true if any status, availability or download call above set it, so a single
        // change is enough to trigger the adapter refresh.
        return new Boolean(flag1);
    }

    @Override
    protected void onCancelled()
    {
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        Boolean boolean1 = (Boolean)obj;
        // The result is ignored after cancellation, and a null adapter is skipped.
        if (!isCancelled() && boolean1.booleanValue())
        {
            BaseAdapter baseadapter = (BaseAdapter)audio.getListAdapter();
            if (baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }
}
