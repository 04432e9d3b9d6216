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
        activity.bound = true;

        activity.updateSeekBar();
        Audio146006.class.getSimpleName();

        if (activity.audioService.getState() == PlayerState.Paused) {
            Audio146006.startProgressBlink(activity);
        }

        if (activity.playlist != null && activity.audioService != null) {
            Playlist svcPlaylist = activity.audioService.getPlaylist();
            // A non-empty service playlist wins: if it is this one, the activity adopts it and
            // points the adapter at it. Otherwise the activity's playlist is pushed to the service,
            // which is given this screen's name.
            if (svcPlaylist != null && svcPlaylist.size() != 0) {
                if (activity.playlist.isSamePlaylist(svcPlaylist)) {
                    activity.playlist = svcPlaylist;
                    activity.audioService.refresh();
                    activity.audioService.setClientName(Audio146006.class.getName());
                    Audio146006.class.getName();
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(svcPlaylist);
                    }
                }
            } else {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setClientName(Audio146006.class.getName());
            }

            Audio146006.class.getName();

            // The list is set up again only when restorePending is set and a playlist exists.
            if (activity.restorePending) {
                Audio146006.bindList(activity, activity.getListView());
            }
        }

        // Runs on every connect, with or without a playlist.
        activity.updateSeekBar();
    }

    /**
     * Only bound is cleared; audioService still refers to the disconnected service.
     */
    public final void onServiceDisconnected(ComponentName name) {
        activity.bound = false;
    }
}
