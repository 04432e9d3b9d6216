/*
 * Wires the activity to the playback service when it binds. It stores the service, refreshes the
 * seek bar, and starts the time blink if playback is paused. It then reconciles the activity's
 * playlist with the service's. On disconnect only the bound flag is cleared.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AlternatePlaybackServiceConnection implements ServiceConnection {

    AlternatePlaybackServiceConnection(Audio145954 audio) {
        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        activity.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        Audio145954.class.getSimpleName();
        if(activity.audioService.getState() == PlayerState.Paused)
            Audio145954.startTimeBlink(activity);
        if(activity.playlist != null && activity.audioService != null) {
            Playlist playlist = activity.audioService.getPlaylist();
            // If the service holds a non-empty playlist, the activity adopts it only when it is
            // the same playlist, so the list adapter shows the service's instance; a different
            // playlist is left alone.
            if(playlist != null && playlist.size() != 0) {
                if(activity.playlist.isSamePlaylist(playlist)) {
                    activity.playlist = playlist;
                    activity.audioService.refresh();
                    AudioService audioservice = activity.audioService;
                    audioservice.setClientName(Audio145954.class.getName());
                    Audio145954.class.getName();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)activity.getListAdapter();
                    if(playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else {
                // A missing or empty service playlist is replaced by the activity's own.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                AudioService audioservice = activity.audioService;
                audioservice.setClientName(Audio145954.class.getName());
            }
            Audio145954.class.getName();
            // When needsSync is set, the list view is shown again now that the service is bound.
            if(activity.needsSync) {
                Audio145954.showList(activity, activity.getListView());
            }
        }
        activity.updateSeekBar();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        activity.serviceBound = false;
    }

    final Audio145954 activity;
}
