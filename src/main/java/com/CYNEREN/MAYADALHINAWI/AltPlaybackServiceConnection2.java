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
        Audio145914.refreshPlaybackState();

        // Sync paused state
        if (player.audioService.getPlayerState() == PlayerState.Paused) {
            player.syncPausedState();
        }

        // Synchronize playlist instances
        if (player.playlist != null && player.audioService != null) {
            Playlist servicePlaylist = player.audioService.getPlaylist();

            // A missing or empty service playlist takes this screen's playlist. Otherwise a
            // differing service playlist replaces the local one.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                // Service needs playlist - send it
                player.audioService.setPlaylist(player.playlist);
                // Service reloads queue
                player.audioService.reloadQueue();
                player.audioService.selectTrack(Audio145914.currentTrackIndex());
            } else if (player.playlist.differsFrom(servicePlaylist)) {
                // Service has different playlist - use theirs
                player.playlist = servicePlaylist;
                // Service reloads queue
                player.audioService.reloadQueue();
                player.audioService.selectTrack(Audio145914.currentTrackIndex());
                Audio145914.currentTrackIndex();

                // Update ListAdapter to use the new instance
                PlaylistAdapter adapter =
                        (PlaylistAdapter) player.getListAdapter();
                if (adapter != null) {
                    adapter.updatePlaylist(servicePlaylist);
                }
            }

            // Apply pending selection
            Audio145914.currentTrackIndex();
            // A pending selection is applied only here, after the playlists agree, and then
            // finishRefresh is called.
            if (player.restoreSelection) {
                player.applyPendingRefresh();
                player.finishRefresh();
            }
        }

        player.refreshControls();
    }

    // Clear bound flag
    @Override
    public void onServiceDisconnected(ComponentName cn) {
        // Only the flag is cleared. audioService keeps its last reference.
        player.bound = false;
    }
}
