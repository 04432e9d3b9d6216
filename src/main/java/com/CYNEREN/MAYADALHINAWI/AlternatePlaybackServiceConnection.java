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
        Audio145954.refreshUi();
        if(activity.audioService.getState() == PlaybackState.Paused)
            Audio145954.handlePaused(activity);
        if(activity.playlist != null && activity.audioService != null) {
            Playlist playlist = activity.audioService.getPlaylist();
            if(playlist != null && playlist.size() != 0) {
                if(activity.playlist.differsFrom(playlist)) {
                    activity.playlist = playlist;
                    activity.audioService.reload();
                    AudioService audioservice = activity.audioService;
                    audioservice.setPlaybackMode(Audio145954.currentPlaybackMode());
                    Audio145954.currentPlaybackMode();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)activity.getListAdapter();
                    if(playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.reload();
                AudioService audioservice = activity.audioService;
                audioservice.setPlaybackMode(Audio145954.currentPlaybackMode());
            }
            Audio145954.currentPlaybackMode();
            if(activity.needsSync) {
                Audio145954.playPending(activity);
                Audio145954.refreshPending(activity);
            }
        }
        Audio145954.updateAfterConnect(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        activity.serviceBound = false;
    }

    final Audio145954 activity;
}
