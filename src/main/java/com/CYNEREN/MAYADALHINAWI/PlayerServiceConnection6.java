/*
 * Handles the activity's connection to AudioService. On connect it stores the service, sets
 * serviceConnected and refreshes the seek bar. It starts the progress timer blinking when playback
 * is paused, reconciles the playlists of activity and service, and refreshes the seek bar once
 * more. On disconnect only serviceConnected is cleared, and audioService keeps its last value.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection6 implements ServiceConnection {
    final Audio145920 activity;

    PlayerServiceConnection6(Audio145920 audio145920) {
        this.activity = audio145920;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.activity.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.activity.serviceConnected = true;
        this.activity.updateSeekBar();
        Audio145920 audio145920 = this.activity;
        Audio145920.class.getSimpleName();
        // startBlinking runs only for the Paused state; other states leave progressTimer as it is.
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            this.activity.progressTimer.startBlinking();
        }
        // A missing or empty service playlist receives this activity's playlist; a matching one
        // replaces the local playlist and the adapter's.
        if (!(this.activity.playlist == null || this.activity.audioService == null)) {
            Playlist playlist = this.activity.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                AudioService service = this.activity.audioService;
                audio145920 = this.activity;
                service.setClientName(Audio145920.class.getName());
            } else if (this.activity.playlist.isSamePlaylist(playlist)) {
                // Taking the service's object makes both sides share one playlist. If the
                // service's playlist is non-empty and different, neither branch runs.
                this.activity.playlist = playlist;
                this.activity.audioService.refresh();
                AudioService service = this.activity.audioService;
                audio145920 = this.activity;
                service.setClientName(Audio145920.class.getName());
                audio145920 = this.activity;
                Audio145920.class.getName();
                // The adapter is cast to PlaylistAdapter and updated only when it is not null.
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            audio145920 = this.activity;
            Audio145920.class.getName();
            // needsSync sets the list up again only when both the playlist and the service are
            // present.
            if (this.activity.needsSync) {
                this.activity.updateListAdapter(this.activity.getListView());
            }
        }
        // The second refresh runs after any playlist swap above; the first runs right after the
        // service is stored.
        this.activity.updateSeekBar();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared; audioService still refers to the old service.
        this.activity.serviceConnected = false;
    }
}
