package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the screen to AudioService and reconciles the screen's playlist with the service's
 * playlist.
 */
final class PlaybackServiceConnection6 implements ServiceConnection {

    final Audio145912 player;                    // Parent audio player

    // Store reference
    PlaybackServiceConnection6(Audio145912 player) {
        this.player = player;
    }

    // Sync state on connect
    @Override
    public void onServiceConnected(ComponentName cn, IBinder service) {
        // Obtain service reference
        player.audioService = (AudioService) ((ServiceBinder) service).getService();
        player.bound = true;

        // Refresh UI
        player.refreshSeekBar();
        Audio145912.class.getSimpleName();

        // Sync paused state
        if (player.audioService.getState() == PlayerState.Paused) {
            player.startProgressBlink();
        }

        // Synchronize playlist instances
        if (player.playlist != null && player.audioService != null) {
            Playlist servicePlaylist = player.audioService.getPlaylist();

            // A missing or empty service playlist takes this screen's playlist. Otherwise a
            // service copy of the same playlist replaces the local one.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                // Service needs playlist - send it
                player.audioService.setPlaylist(player.playlist);
                player.audioService.refresh();
                player.audioService.setClientName(Audio145912.class.getName());
            } else if (player.playlist.isSamePlaylist(servicePlaylist)) {
                // Service has its own copy of this playlist - use theirs
                player.playlist = servicePlaylist;
                player.audioService.refresh();
                player.audioService.setClientName(Audio145912.class.getName());
                Audio145912.class.getName();

                // Update ListAdapter
                PlaylistAdapter adapter =
                        (PlaylistAdapter) player.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            // Apply pending refresh
            Audio145912.class.getName();
            // A refresh marked pending is applied only here, after the playlists agree.
            if (player.refreshPending) {
                player.bindList(player.getListView());
            }
        }

        player.refreshSeekBar();
    }

    // Clear bound flag
    @Override
    public void onServiceDisconnected(ComponentName cn) {
        // Only the flag is cleared. audioService keeps its last reference.
        player.bound = false;
    }
}
