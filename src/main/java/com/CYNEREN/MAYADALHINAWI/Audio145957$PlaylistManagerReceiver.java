/*
 * Applies the playlist manager's results to the activity. On PLAYLIST_LOADED or PLAYLIST_EXPANDED,
 * the manager's current playlist becomes the activity's playlist and takes the stored repeat mode
 * and play order. It is then pushed to the audio service, and the list and mode indicators are
 * rebound. PLAYLIST_NOT_LOADED falls back to expandPlaylist. The refresh spinner that call shows
 * is hidden on PLAYLIST_EXPANDED, or on an ERROR whose status is ERROR_EXPANDING.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145957$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio145957 activity;


    public Audio145957$PlaylistManagerReceiver(Audio145957 activity)
    {
        this.activity = activity;
    }


    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.CYNEREN.MAYADALHINAWI.Audio145957.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Decided before the playlist field is replaced: the service gets the new list only
            // when it has no playlist or holds the same playlist as the activity's old one.
            boolean setService = false;
            if ((this.activity.audioService != null) && ((this.activity.audioService.getPlaylist() == null) || (this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)))) {
                setService = true;
            }

            // These modes come from the activity's preferences and overwrite whatever the
            // manager's playlist carries.
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder playlistMode = this.activity.getPlaylistMode();

            // A null current playlist leaves the activity's playlist and the list untouched.
            Playlist playlist = Audio145957_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playlistMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.restoreListState(this.activity.getListView());
                this.activity.updateModeIndicators();
                // A loaded playlist is written back at once; the expanded branch below skips this
                // because expandPlaylist already asks the manager to save after expanding.
                this.activity.savePlaylist();
                if (setService == true) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
                this.activity.updateSeekBar();
                // Restores the elapsed-time blink for a track paused on this playlist.
                if ((this.activity.audioService != null) && (this.activity.isPlayingThisPlaylist() == true) && (this.activity.audioService.getState() == PlayerState.Paused)) {
                    this.activity.startProgressBlink();
                }
            }
        } else if ("com.CYNEREN.MAYADALHINAWI.Audio145957.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            this.activity.expandPlaylist();
        } else if ("com.CYNEREN.MAYADALHINAWI.Audio145957.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean setService = false;
            if ((this.activity.audioService != null) && ((this.activity.audioService.getPlaylist() == null) || (this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)))) {
                setService = true;
            }

            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder playlistMode = this.activity.getPlaylistMode();

            Playlist playlist = Audio145957_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playlistMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.restoreListState(this.activity.getListView());
                this.activity.updateModeIndicators();
                if (setService == true) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
            }
            // The spinner is hidden even when no playlist came back.
            this.activity.hideRefreshProgress();
        } else if ("com.CYNEREN.MAYADALHINAWI.Audio145957.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.CYNEREN.MAYADALHINAWI.Audio145957.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");
            if (status != null) {
                // STATUS must name a PlaylistStatus constant or valueOf throws; only
                // ERROR_EXPANDING changes anything, by hiding the spinner.
                PlaylistStatus plStatus = PlaylistStatus.valueOf(status);

                switch (plStatus) {
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
