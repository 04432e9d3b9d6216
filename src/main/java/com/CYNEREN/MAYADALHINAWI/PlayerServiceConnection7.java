/*
 * Connects Audio145965 to the playback service. On connect it stores the service, marks it bound,
 * updates the seek bar and starts blinking the time display when playback is paused. It then
 * reconciles the two playlists. If the service's playlist is null or empty, the activity's
 * playlist is pushed to the service. If it holds the same tracks, the activity adopts the
 * service's instance and points the adapter at it. Otherwise neither playlist changes. On
 * disconnect only serviceBound is cleared, and audioService keeps its reference.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection7
implements ServiceConnection {
    final Audio145965 activity;

    PlayerServiceConnection7(Audio145965 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.activity.audioService = (AudioService)((ServiceBinder)iBinder).getService();
        this.activity.serviceBound = true;
        this.activity.updateSeekBar();
        Audio145965.class.getSimpleName();
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            this.activity.progressUpdater.startBlinking();
        }
        // audioService was just assigned, so this in effect requires only that the activity
        // already has a playlist.
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // Adopt the service's playlist when it holds the same tracks
                if (this.activity.playlist.isSamePlaylist(servicePlaylist)) {
                    // Taking the service's own instance means the activity and the service share
                    // one Playlist object from here on.
                    this.activity.playlist = servicePlaylist;
                    this.activity.audioService.refresh();
                    this.activity.audioService.setClientName(Audio145965.class.getName());
                    Audio145965.class.getName();
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.activity.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                this.activity.audioService.setClientName(Audio145965.class.getName());
            }
            Audio145965.class.getName();
            // The list is set up again only when needsSync is set and a playlist exists.
            if (this.activity.needsSync) {
                this.activity.updatePlaylistView(this.activity.getListView());
            }
        }
        // The seek bar is updated again now that the playlist has been settled.
        this.activity.updateSeekBar();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.activity.serviceBound = false;
    }
}
