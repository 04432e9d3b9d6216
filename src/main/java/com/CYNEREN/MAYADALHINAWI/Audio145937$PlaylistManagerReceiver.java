/*
 * Reacts to the playlist manager service's broadcasts for the activity it is built with. A loaded
 * or expanded playlist is taken from the manager's static current playlist, given the activity's
 * stored repeat and shuffle modes, synced with the player service and shown in the list; a loaded
 * one is also saved back. When nothing could be loaded, the activity starts an expansion from its
 * resource arrays instead. The end of an expansion, or an expansion error, hides the refresh
 * spinner.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145937$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio145937 activity;

    public Audio145937$PlaylistManagerReceiver(Audio145937 act) {
        super();
        activity = act;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.CYNEREN.MAYADALHINAWI.Audio145937.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // switchPlaylist is decided before activity.playlist is replaced: the service is
            // switched only if it has no playlist or holds the one being replaced.
            boolean switchPlaylist = false;
            if (activity.audioService != null) {
                Playlist current = activity.audioService.getPlaylist();
                if (current == null || current.isSamePlaylist(activity.playlist))
                    switchPlaylist = true;
            }
            // Modes come from the stored preferences, so the user's current choice is applied to
            // the playlist that arrives.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getShuffleMode();

            // The result is handed over through the manager's static field, not the broadcast;
            // null there leaves the screen unchanged.
            Playlist loadedPlaylist = Audio145937_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // The loaded playlist, now carrying the current modes, is written back through the
                // manager.
                activity.savePlaylist();
                // switchPlaylist is only set when audioService was non-null above, so these calls
                // have a service.
                if (switchPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateSeekBar();
                if (activity.audioService != null) {
                    if (activity.isPlayingPlaylist()) {
                        PlayerState state = activity.audioService.getState();
                        // A paused player keeps the indicator blinking after the reload, as the
                        // Paused state broadcast would.
                        if (state == PlayerState.Paused) {
                            if (activity.progressIndicator != null)
                                activity.progressIndicator.startBlinking();
                        }
                    }
                }
            }
        } else if ("com.CYNEREN.MAYADALHINAWI.Audio145937.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No stored playlist: expandPlaylist builds one from the resource arrays and shows the
            // refresh spinner.
            activity.expandPlaylist();
        } else if ("com.CYNEREN.MAYADALHINAWI.Audio145937.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same steps as after a load, except the playlist is not saved here, since the expand
            // request already carries SAVE_AFTER_EXPANDING.
            boolean switchPlaylist = false;
            if (activity.audioService != null) {
                Playlist current = activity.audioService.getPlaylist();
                if (current == null || current.isSamePlaylist(activity.playlist))
                    switchPlaylist = true;
            }
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getShuffleMode();

            Playlist expandedPlaylist = Audio145937_PlaylistManager.getCurrentPlaylist();
            if (expandedPlaylist != null) {
                activity.playlist = expandedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                if (switchPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Runs even when no playlist came back, so the spinner started by expandPlaylist
            // stops.
            activity.hideRefreshProgress();
        } else if ("com.CYNEREN.MAYADALHINAWI.Audio145937.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.CYNEREN.MAYADALHINAWI.Audio145937.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws if the status names no PlaylistStatus constant; only
                // ERROR_EXPANDING is acted on.
                PlaylistStatus ps = PlaylistStatus.valueOf(status);
                switch (ps) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                }
            }
        }
    }

}
