package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service and reconciles playlists. A non-empty service copy of the same
 * playlist replaces the activity's; a missing or empty one receives the activity's.
 */
final class PlaybackServiceConnection935 implements ServiceConnection {
         final Audio145935 activity;

    PlaybackServiceConnection935(Audio145935 audio145935)
    {

       this.activity = audio145935;
       
    }

         @Override
         public void onServiceConnected(ComponentName componentname, IBinder ibinder)
      {
        // The binder must be a ServiceBinder, otherwise the cast throws.
        activity.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        activity.serviceConnected = true;
        activity.updateSeekBar();
        Audio145935.class.getSimpleName();
        if(activity.audioService.getState() == PlayerState.Paused)
            activity.loadingIndicator.startBlinking();
        if(activity.playlist != null && activity.audioService != null)
        {
            Playlist appmodelplaylist = activity.audioService.getPlaylist();
            // A null or empty service playlist is replaced by the activity's own, then refreshed
            // and given this screen's class name.
            if(appmodelplaylist != null && appmodelplaylist.size() != 0)
            {
                // The service's playlist is adopted only when it is a copy of the same playlist,
                // and the adapter is refreshed only if one exists.
                if(activity.playlist.isSamePlaylist(appmodelplaylist))
                {
                    activity.playlist = appmodelplaylist;
                    activity.audioService.refresh();
                    activity.audioService.setClientName(Audio145935.class.getName());
                    Audio145935.class.getName();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)activity.getListAdapter();
                    if(playlistadapter != null)
                        playlistadapter.setPlaylist(appmodelplaylist);
                }
            } else
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setClientName(Audio145935.class.getName());
            }
            Audio145935.class.getName();
            // The list is set up again (scroll position, pending restart) only after both
            // playlists agree.
            if(activity.needsListRefresh)
            {
                activity.refreshList(activity.getListView());
            }
        }
        // Runs on every connect, whichever path above was taken.
        activity.updateSeekBar();
    }

         @Override
         public void onServiceDisconnected(ComponentName componentname)
    {
        activity.serviceConnected = false;
    }
}
