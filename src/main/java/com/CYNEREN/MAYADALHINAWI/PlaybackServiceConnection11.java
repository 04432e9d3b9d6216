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
        Audio145953.refreshUi();
        if(activity.audioService.getState() == PlaybackState.Paused)
            Audio145953.handlePaused(activity);
        if(activity.playlist != null && activity.audioService != null) {
            Playlist playlist = activity.audioService.getPlaylist();
            if(playlist != null && playlist.size() != 0) {
                if(activity.playlist.differsFrom(playlist)) {
                    activity.playlist = playlist;
                    activity.audioService.reload();
                    AudioService audioservice = activity.audioService;
                    audioservice.setPlaybackMode(Audio145953.currentPlaybackMode());
                    Audio145953.currentPlaybackMode();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)activity.getListAdapter();
                    if(playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.reload();
                AudioService audioservice = activity.audioService;
                audioservice.setPlaybackMode(Audio145953.currentPlaybackMode());
            }
            Audio145953.currentPlaybackMode();
            if(activity.needsSync) {
                Audio145953.playPending(activity);
                Audio145953.refreshPending(activity);
            }
        }
        Audio145953.updateAfterConnect(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        activity.serviceBound = false;
    }

    final Audio145953 activity;
}
