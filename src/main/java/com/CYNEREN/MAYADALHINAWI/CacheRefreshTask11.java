/*
 * Runs in the background to bring the cache service's per-item state in line with the playlist and
 * the playback service. It releases cached copies that are not kept, starts queued downloads,
 * clears stale playing or streaming marks, and marks the current item as playing, streaming or
 * paused. The list adapter is redrawn only if some state changed. The activity field must be set
 * before the task runs, since the constructor leaves it null.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask11 extends AsyncTask {

    CacheRefreshTask11() {
    }

    @Override
    protected final Object doInBackground(Object aobj[]) {
        boolean flag;
        // Without a playlist or a cache service nothing is touched and the result is false.
        if(activity.playlist != null && activity.audioCacheService != null) {
            boolean keepCache = PlaybackSettings.isCachingEnabled();
            boolean autoDownload = PlaybackSettings.isAutoQueueEnabled();
            if(activity.audioService != null) {
                // The service's current item is used only when the service holds this same
                // playlist.
                boolean samePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                AudioItem currentItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = activity.playlist.size();
                flag = false;
                // isCancelled is checked on every pass, so a cancelled task stops early; null
                // items are skipped.
                for(int j = 0; j < count && !isCancelled(); j++) {
                    AudioItem audioitem = activity.playlist.getItem(j);
                    if(audioitem == null)
                        continue;
                    String mediaitemid = audioitem.getUri();
                    boolean isCurrent = AudioItem.isSame(audioitem, currentItem);
                    if(activity.audioCacheService.hasItem(mediaitemid)) {
                        CacheItem cacheitem = activity.audioCacheService.getItem(mediaitemid);
                        // cached copies are released unless they are kept and pinned
                        if(cacheitem.isCached() && !(keepCache && activity.isCached(mediaitemid))) {
                            activity.audioCacheService.setAvailable(mediaitemid, false);
                            flag = true;
                        }
                        // A queued item starts a download only when auto-queue is on and the item
                        // is cacheable and not a live stream. A PLAYING or STREAMING mark on any
                        // item other than the current one of the same playlist is reset to
                        // STOPPED.
                        CacheState cachestate = cacheitem.getState();
                        if(autoDownload && cachestate == CacheState.QUEUED) {
                            if(audioitem.isCacheable() && !audioitem.getTrackType().isLiveStream())
                                activity.audioCacheService.startDownload(audioitem.getUri(), false, false);
                        } else if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                            activity.audioCacheService.setStatus(mediaitemid, CacheState.STOPPED);
                            flag = true;
                        }
                    }
                    // The current item's state is then set from the service as streaming, playing
                    // or paused; when the service is stopped the state is left as it is.
                    if(samePlaylist && isCurrent) {
                        if(activity.audioService.isPlaying()) {
                            if(activity.audioService.isStreaming()) {
                                activity.audioCacheService.setStatus(mediaitemid, CacheState.STREAMING);
                                flag = true;
                            } else {
                                activity.audioCacheService.setStatus(mediaitemid, CacheState.PLAYING);
                                flag = true;
                            }
                        } else if(activity.audioService.isPaused()) {
                            activity.audioCacheService.setStatus(mediaitemid, CacheState.PAUSED);
                            flag = true;
                        }
                    }
                }
            } else {
                // With no playback service, only unkept cached copies are released.
                int count = activity.playlist.size();
                flag = false;
                for(int j = 0; j < count && !isCancelled(); j++) {
                    AudioItem audioitem = activity.playlist.getItem(j);
                    if(audioitem == null)
                        continue;
                    String mediaitemid = audioitem.getUri();
                    if(activity.audioCacheService.hasItem(mediaitemid) && activity.audioCacheService.getItem(mediaitemid).isCached() && !(keepCache && activity.isCached(mediaitemid))) {
                        activity.audioCacheService.setAvailable(mediaitemid, false);
                        flag = true;
                    }
                }
            }
        } else {
            if(activity.playlist != null) {
                AudioCacheService audiocacheservice = activity.audioCacheService;
            }
            flag = false;
        }
        // The Boolean result tells onPostExecute whether any state changed.
        return new Boolean(flag);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean boolean1 = (Boolean)obj;
        // A cancelled task or an unchanged cache skips the redraw.
        if(!isCancelled() && boolean1.booleanValue()) {
            BaseAdapter baseadapter = (BaseAdapter)activity.getListAdapter();
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }

    Audio145953 activity;
}
