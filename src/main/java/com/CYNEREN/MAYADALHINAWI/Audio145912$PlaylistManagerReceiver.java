/*
 * Applies the results that Audio145912_PlaylistManager broadcasts to the activity. LOADED and
 * EXPANDED both take the manager's static current playlist, reapply the repeat mode and play order
 * held in preferences, pass it to the service through syncServicePlaylist and rebind the list.
 * LOADED also saves it and restores the seek bar; EXPANDED also hides the refresh spinner.
 * NOT_LOADED falls back to expanding from resources, whose result comes back here as EXPANDED, and
 * an ERROR with status ERROR_EXPANDING hides the spinner.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145912$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio145912 activity;

    public Audio145912$PlaylistManagerReceiver(Audio145912 audioActivity) {
        this.activity = audioActivity;
    }

    @Override
    public void onReceive(Context context, Intent context1) {
        // Stays true only when the bound service has no playlist or already holds the same one as
        // this screen.
        boolean updateService = true;
        String action = context1.getAction();
        if ("com.CYNEREN.MAYADALHINAWI.Audio145912.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // && binds tighter than ||, so this reads: no service, or a service holding a
            // different playlist. Both skip the direct setPlaylist below, and the null case keeps
            // audioService from being dereferenced.
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
                    && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                updateService = false;
            }
            // Read before the swap, so the loaded playlist takes the saved modes rather than
            // whatever the stored file held.
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder playOrder = this.activity.getPlaylistMode();
            Playlist loaded = Audio145912_PlaylistManager.getCurrentPlaylist();
            if (loaded != null) {
                this.activity.playlist = loaded;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playOrder);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.bindList(this.activity.getListView());
                this.activity.updateModeIndicators();
                // The loaded playlist is written back at once via a SAVE request to the manager.
                this.activity.savePlaylist();
                if (updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
                this.activity.refreshSeekBar();
                if (this.activity.audioService != null && this.activity.isPlayingPlaylist()
                        && this.activity.audioService.getState() == PlayerState.Paused) {
                    this.activity.startProgressBlink();
                }
            }
        } else if ("com.CYNEREN.MAYADALHINAWI.Audio145912.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // With nothing stored, the playlist is rebuilt from the resource arrays; the manager
            // answers with PLAYLIST_EXPANDED.
            this.activity.expandPlaylist();
        } else if ("com.CYNEREN.MAYADALHINAWI.Audio145912.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
                    && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                updateService = false;
            }
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder playOrder = this.activity.getPlaylistMode();
            Playlist expanded = Audio145912_PlaylistManager.getCurrentPlaylist();
            if (expanded != null) {
                this.activity.playlist = expanded;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playOrder);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.bindList(this.activity.getListView());
                this.activity.updateModeIndicators();
                if (updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
            }
            // Runs whether or not a playlist came back, so the spinner shown by expandPlaylist is
            // always cleared.
            this.activity.hideProgressIndicator();
        } else if (!"com.CYNEREN.MAYADALHINAWI.Audio145912.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.CYNEREN.MAYADALHINAWI.Audio145912.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = context1.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws on a status string that is not a PlaylistStatus name.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        this.activity.hideProgressIndicator();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
