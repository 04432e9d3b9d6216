/*
 * On binding to the playback service, it stores the service and refreshes the seek bar before and
 * after setup. It shows the paused indicator if playback is paused and reconciles the activity's
 * playlist with the service's. Disconnect only clears the bound flag.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection11 implements ServiceConnection {

    PlaybackServiceConnection11(Audio145953 audio) {
        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        activity.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        activity.serviceBound = true;
        activity.refreshSeekBar();
        Audio145953.class.getSimpleName();
        if(activity.audioService.getState() == PlayerState.Paused)
            activity.showPausedIndicator();
        if(activity.playlist != null && activity.audioService != null) {
            Playlist playlist = activity.audioService.getPlaylist();
            // A non-empty service playlist is adopted only when it is the same playlist, and the
            // list adapter is pointed at that shared instance; a different playlist is left alone.
            if(playlist != null && playlist.size() != 0) {
                if(activity.playlist.isSamePlaylist(playlist)) {
                    activity.playlist = playlist;
                    activity.audioService.refresh();
                    AudioService audioservice = activity.audioService;
                    audioservice.setClientName(Audio145953.class.getName());
                    Audio145953.class.getName();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)activity.getListAdapter();
                    if(playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else {
                // When the service has no playlist or an empty one, it is given the activity's
                // playlist and refreshed.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                AudioService audioservice = activity.audioService;
                audioservice.setClientName(Audio145953.class.getName());
            }
            Audio145953.class.getName();
            // A pending play request updates the list view once the service is available.
            if(activity.pendingPlay) {
                activity.updateListView(activity.getListView());
            }
        }
        activity.refreshSeekBar();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        activity.serviceBound = false;
    }

    final Audio145953 activity;
}
