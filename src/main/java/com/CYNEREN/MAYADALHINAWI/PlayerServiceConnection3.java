package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection3 implements ServiceConnection {
    final Audio146006 activity;

    PlayerServiceConnection3(Audio146006 audio146006) { activity = audio146006; }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        activity.audioService = (AudioService) binder.getService();
        activity.serviceBound = true;

        activity.refreshSeekBar();
        Audio146006.access$4000();

        if (activity.audioService.getPlayerState() == PlayerState.Paused) {
            Audio146006.access$6800(activity);
        }

        if (activity.playlist != null && activity.audioService != null) {
            Playlist svcPlaylist = activity.audioService.getPlaylist();
            // A non-empty service playlist wins: if it differs, the activity adopts it and points
            // the adapter at it. Otherwise the activity's playlist is pushed to the service and
            // played from access$4800().
            if (svcPlaylist != null && svcPlaylist.size() != 0) {
                if (activity.playlist.differsFrom(svcPlaylist)) {
                    activity.playlist = svcPlaylist;
                    activity.audioService.reload();
                    activity.audioService.playTrack(Audio146006.access$4800());
                    Audio146006.access$4800();
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(svcPlaylist);
                    }
                }
            } else {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.reload();
                activity.audioService.playTrack(Audio146006.access$4800());
            }

            Audio146006.access$4800();

            // access$7600 and then access$7700 run only when needsReload is set and a playlist
            // exists.
            if (activity.needsReload) {
                Audio146006.access$7600(activity);
                Audio146006.access$7700(activity);
            }
        }

        // Runs on every connect, with or without a playlist.
        Audio146006.access$7100(activity);
    }

    /**
     * Only serviceBound is cleared; audioService still refers to the disconnected service.
     */
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }
}
