/*
 * Brings the activity's cache entries in line with its playlist on an AsyncTask background thread,
 * then redraws the list adapter on the UI thread if any entry changed. With the playback service
 * bound, it also stops stale entries and copies the service's play state onto the current item.
 * Without the service, only availability is checked.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask9 extends AsyncTask {
     /**
      * Must be assigned before execute, because doInBackground dereferences it without a check.
      */
     Audio145935 cacheRefreshTask9145935;

     @Override
     protected  Object doInBackground( Object aobj[])
       {
       // Set whenever any entry is changed; while it is false, the adapter is left as is.
       boolean flag = false;

        // There is nothing to reconcile without a playlist or cache service, so false is returned
        // and no redraw follows.
        if (cacheRefreshTask9145935.playlist == null || cacheRefreshTask9145935.audioCacheService == null)
            return new Boolean(flag);

        boolean flag1 = PlaybackSettings.isCachingEnabled();

        boolean flag2 = PlaybackSettings.isAutoQueueEnabled();

        if (cacheRefreshTask9145935.audioService != null) {
            // True only when the activity shows the same playlist the service holds; every
            // service-driven status change below depends on it.
            boolean flag3 = cacheRefreshTask9145935.playlist.isSamePlaylist(cacheRefreshTask9145935.audioService.getPlaylist());

            AudioItem metadata1 = flag3 ? cacheRefreshTask9145935.audioService.getCurrentItem() : AudioItem.empty();

            int count = cacheRefreshTask9145935.playlist.size();
            // Cancellation is checked before each item, so a cancelled task stops part way and
            // keeps the changes already made.
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem AudioItem1 = cacheRefreshTask9145935.playlist.getItem(i);
                if (AudioItem1 != null) {
                    String s = AudioItem1.getUri();

                    // True for the item the service is on: with the service on item 4, item 4
                    // gives true and item 3 gives false.
                    boolean flag5 = AudioItem.isSame(AudioItem1, metadata1);

                    if (cacheRefreshTask9145935.audioCacheService.hasItem(s)) {
                        CacheItem cacheinfo = cacheRefreshTask9145935.audioCacheService.getItem(s);
                        // Cached entries are made unavailable, unless caching is on and the cached
                        // file is there.
                        if (cacheinfo.isCached() && !(flag1 && cacheRefreshTask9145935.isItemCached(s))) {
                            cacheRefreshTask9145935.audioCacheService.setAvailable(s, false);
                            flag = true;
                        }
                        CacheState cachestate = cacheinfo.getState();
                        // With auto-queue on, a queued item that can be cached and is not a live
                        // stream starts downloading here.
                        if (flag2 && cachestate == CacheState.QUEUED) {
                            if (AudioItem1.isCacheable() && !AudioItem1.getTrackType().isLiveStream())
                                cacheRefreshTask9145935.audioCacheService.startDownload(AudioItem1.getUri(), false, false);
                        } else if (cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING)
                            if (!flag3 || !flag5) {
                                // An entry still marked PLAYING or STREAMING that is outside the
                                // service's playlist, or is not its current item, is stopped. For
                                // example, item 3 left PLAYING after the service moved on to item
                                // 4 is set to STOPPED here.
                                cacheRefreshTask9145935.audioCacheService.setStatus(s, CacheState.STOPPED);
                                flag = true;
                            }
                    }

                    // Applied whether or not the cache holds the item. The current item becomes
                    // STREAMING or PLAYING while the service plays, PAUSED while it is paused, and
                    // is otherwise left unchanged.
                    if (flag3 && flag5) 
                        if (cacheRefreshTask9145935.audioService.isPlaying()) 
                            if (cacheRefreshTask9145935.audioService.isStreaming()) {
                                cacheRefreshTask9145935.audioCacheService.setStatus(s, CacheState.STREAMING);
                                flag = true;
                            } else {
                                cacheRefreshTask9145935.audioCacheService.setStatus(s, CacheState.PLAYING);
                                flag = true;
                            }
                         else 
                            if (cacheRefreshTask9145935.audioService.isPaused()) {
                                cacheRefreshTask9145935.audioCacheService.setStatus(s, CacheState.PAUSED);

                                flag = true;
                            }

                }
            }

        } else {

            int count = cacheRefreshTask9145935.playlist.size();
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem audioItem2 = cacheRefreshTask9145935.playlist.getItem(i);

                if (audioItem2 != null) {
                    String s = audioItem2.getUri();

                    if (cacheRefreshTask9145935.audioCacheService.hasItem(s)) {
                        CacheItem cacheInfo = cacheRefreshTask9145935.audioCacheService.getItem(s);
                        if (cacheInfo.isCached() && !(flag1 && cacheRefreshTask9145935.isItemCached(s))) {
                            cacheRefreshTask9145935.audioCacheService.setAvailable(s, false);
                            flag = true;
                        }

                    }

                }
            }

        }
        return new Boolean(flag);
    }

     @Override
     protected  void onCancelled()
       {

    }

     @Override
     protected  void onPostExecute( Object obj)
       {
        Boolean boolean1 = (Boolean) obj;

        // The result is never null, as doInBackground always returns a Boolean; the redraw is
        // skipped when nothing changed or the task was cancelled.
        if (!isCancelled() && boolean1) {

            BaseAdapter baseadapter = (BaseAdapter) cacheRefreshTask9145935.getListAdapter();
            if (baseadapter != null)
                baseadapter.notifyDataSetChanged();

        }

    }

}
