package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service and reconciles playlists. A non-empty service playlist that differs
 * replaces the activity's; a missing or empty one receives the activity's.
 */
final class PlaybackServiceConnection22 implements ServiceConnection {
         final Audio145937 activity;

    PlaybackServiceConnection22(Audio145937 audio145937)
    {

       this.activity = audio145937;
       
    }

         @Override
         public void onServiceConnected(ComponentName componentname, IBinder ibinder)
      {
        // The binder must be a ServiceBinder, otherwise the cast throws.
        activity.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        activity.serviceConnected = true;
        activity.updateSeekBar();
        Audio145937.refreshPlaybackState();
        if(activity.audioService.getState() == PlayerState.Paused)
            activity.showPausedState();
        if(activity.playlist != null && activity.audioService != null)
        {
            Playlist appmodelplaylist = activity.audioService.getPlaylist();
            // A null or empty service playlist is replaced by the activity's own, then reloaded
            // and given the current index.
            if(appmodelplaylist != null && appmodelplaylist.size() != 0)
            {
                // The service's playlist is adopted only when it differs, and the adapter is
                // refreshed only if one exists.
                if(activity.playlist.differsFrom(appmodelplaylist))
                {
                    activity.playlist = appmodelplaylist;
                    activity.audioService.reload();
                    activity.audioService.setPlaybackIndex(Audio145937.currentPlayIndex());
                    Audio145937.currentPlayIndex();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)activity.getListAdapter();
                    if(playlistadapter != null)
                        playlistadapter.updatePlaylist(appmodelplaylist);
                }
            } else
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.reload();
                activity.audioService.setPlaybackIndex(Audio145937.currentPlayIndex());
            }
            Audio145937.currentPlayIndex();
            // Saved list and player state are restored only after both playlists agree.
            if(activity.needsSync)
            {
                activity.restoreListState();
                activity.restorePlayerState();
            }
        }
        // Runs on every connect, whichever path above was taken.
        activity.finishServiceConnect();
    }

         @Override
         public void onServiceDisconnected(ComponentName componentname)
    {
        activity.serviceConnected = false;
    }
}
