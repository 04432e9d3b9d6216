/*
 * Applies the playlist manager's results to the activity. On PLAYLIST_LOADED or PLAYLIST_EXPANDED
 * it takes the manager's static playlist, reapplies the modes stored in preferences, hands it to
 * the audio service and rebinds the list and mode indicators; only the loaded case then asks the
 * manager to save it. PLAYLIST_NOT_LOADED starts an expansion, and both the expanded case and an
 * ERROR_EXPANDING status hide the refresh spinner. The activity registers it in onStart and
 * unregisters it in onStop.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145996$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio145996 activity;

    public Audio145996$PlaylistManagerReceiver(Audio145996 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // syncService turns false when no service is bound, or when the service holds a playlist
        // other than the activity's current one; a service with no playlist keeps it true. It is
        // computed before activity.playlist is replaced, so the comparison is with the old list.
        boolean syncService = true;
        String action = intent.getAction();
        if ("com.CYNEREN.MAYADALHINAWI.Audio145996.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
                    && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                syncService = false;
            }
            // Modes come from preferences and overwrite whatever the loaded playlist carried.
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder playOrder = this.activity.getPlaylistMode();
            Playlist loadedPlaylist = Audio145996_PlaylistManager.getPlaylist();
            if (loadedPlaylist != null) {
                this.activity.playlist = loadedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playOrder);
                // syncServicePlaylist may return early without handing the list over; when
                // syncService holds, the block below hands it over and refreshes regardless.
                Audio145996.syncServicePlaylist(this.activity, this.activity.playlist);
                Audio145996.updateListAdapterFor(this.activity, this.activity.getListView());
                Audio145996.updateModeIndicators(this.activity);
                this.activity.savePlaylist();
                if (syncService) {
                    // syncService can only be true here with a non-null audioService, because a
                    // null service sets it false above.
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }

                Audio145996.isSeekBarUpdateEnabled();
                this.activity.updateSeekBar();
                Audio145996.isPositionLoggingEnabled();
                // Restarts the blinking indicator when the service is paused on this playlist.
                if (this.activity.audioService != null && this.activity.isPlayingPlaylist()
                        && this.activity.audioService.getState() == PlayerState.Paused) {
                    Audio145996.startLoadingIndicator(this.activity);
                }
                Audio145996.isCacheRefreshEnabled();
            }
        } else if ("com.CYNEREN.MAYADALHINAWI.Audio145996.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            this.activity.expandPlaylist();
        } else if ("com.CYNEREN.MAYADALHINAWI.Audio145996.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
                    && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                syncService = false;
            }
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder playOrder = this.activity.getPlaylistMode();
            Playlist expandedPlaylist = Audio145996_PlaylistManager.getPlaylist();
            if (expandedPlaylist != null) {
                this.activity.playlist = expandedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playOrder);
                Audio145996.syncServicePlaylist(this.activity, this.activity.playlist);
                Audio145996.updateListAdapterFor(this.activity, this.activity.getListView());
                Audio145996.updateModeIndicators(this.activity);
                if (syncService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }

                Audio145996.isCacheRefreshEnabled();
            }

            // Hides the spinner even when the manager has no playlist to give.
            this.activity.hideRefreshProgress();
        } else if (!"com.CYNEREN.MAYADALHINAWI.Audio145996.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            if ("com.CYNEREN.MAYADALHINAWI.Audio145996.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus constant; statuses other than ERROR_EXPANDING are ignored.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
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
}
