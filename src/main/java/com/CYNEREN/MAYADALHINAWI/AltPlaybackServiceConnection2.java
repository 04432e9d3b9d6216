package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the screen to AudioService and reconciles the screen's playlist with the service's
 * playlist.
 */
final class AltPlaybackServiceConnection2 implements ServiceConnection {

    final Audio145914 player;                    // Parent audio player

    // Store reference
    AltPlaybackServiceConnection2(Audio145914 player) {
        this.player = player;
    }

    // Sync state on connect
    @Override
    public void onServiceConnected(ComponentName cn, IBinder service) {
        // Obtain service reference
        player.audioService = (AudioService) ((ServiceBinder) service).getService();
        player.bound = true;

        // Refresh UI
        player.updateSeekBar();
        Audio145914.class.getSimpleName();

        // Sync paused state
        if (player.audioService.getState() == PlayerState.Paused) {
            player.loadingIndicator.startBlinking();
        }

        // Synchronize playlist instances
        if (player.playlist != null && player.audioService != null) {
            Playlist servicePlaylist = player.audioService.getPlaylist();

            // A missing or empty service playlist takes this screen's playlist. Otherwise a
            // service copy of this same playlist replaces the local one.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                // Service needs playlist - send it
                player.audioService.setPlaylist(player.playlist);
                // Service reloads queue
                player.audioService.refresh();
                player.audioService.setClientName(Audio145914.class.getName());
            } else if (player.playlist.isSamePlaylist(servicePlaylist)) {
                // Service has a copy of this playlist - use theirs
                player.playlist = servicePlaylist;
                // Service reloads queue
                player.audioService.refresh();
                player.audioService.setClientName(Audio145914.class.getName());
                Audio145914.class.getName();

                // Update ListAdapter to use the new instance
                PlaylistAdapter adapter =
                        (PlaylistAdapter) player.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            // Apply pending selection
            Audio145914.class.getName();
            // A pending selection is applied only here, after the playlists agree, by setting up
            // the list again.
            if (player.restoreSelection) {
                player.refreshList(player.getListView());
            }
        }

        player.updateSeekBar();
    }

    // Clear bound flag
    @Override
    public void onServiceDisconnected(ComponentName cn) {
        // Only the flag is cleared. audioService keeps its last reference.
        player.bound = false;
    }
}
