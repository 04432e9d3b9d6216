/*
 * Applies the playlist manager's results to the activity. On LOADED and EXPANDED it swaps in the
 * manager's current playlist, reapplies the stored shuffle and repeat modes, hands the list to the
 * player service and rebuilds the rows. LOADED also saves the list and restarts the blinking if
 * the service is paused on it, while EXPANDED hides the refresh spinner. NOT_LOADED starts an
 * expansion, whose result comes back here as EXPANDED, and an ERROR with status ERROR_EXPANDING
 * hides the spinner too.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145934$PlaylistManagerReceiver extends BroadcastReceiver {
    
    final Audio145934 activity;
    
    public Audio145934$PlaylistManagerReceiver(Audio145934 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        
        if ("com.CYNEREN.MAYADALHINAWI.Audio145934.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Decided before the playlist is replaced: true when the service is bound and either
            // has no playlist or holds the activity's old one. It is false without a bound
            // service, so the setPlaylist call below is never reached with a null service.
            boolean isAudioServicePlaylist = (activity.audioService != null) && ((activity.audioService.getPlaylist() != null) ? activity.audioService.getPlaylist().isSamePlaylist(activity.playlist) : true);

            // Read from the activity's stored settings, so the user's current modes override
            // whatever the loaded playlist carries.
            final RepeatMode repeatMode = activity.getRepeatMode();
            final PlayOrder playOrder = activity.getPlayOrder();
            // The playlist comes from the manager's static slot; the intent's extras are not read.
            Playlist loadedPlaylist = Audio145934_PlaylistManager.getCurrentPlaylist();
            // With no current playlist in the manager the broadcast changes nothing.
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                activity.updateModeIcons();
                activity.savePlaylist();
                if (isAudioServicePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateSeekBar();

                if (activity.audioService != null && activity.isPlayingOurPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    activity.startProgressBlink();
                }
            }
        } else if ("com.CYNEREN.MAYADALHINAWI.Audio145934.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No usable saved file, so expandPlaylist asks the manager to build the list from the
            // resource arrays, and the answer returns here as EXPANDED.
            activity.expandPlaylist();
        } else if ("com.CYNEREN.MAYADALHINAWI.Audio145934.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean isAudioServicePlaylist = (activity.audioService != null) && ((activity.audioService.getPlaylist() != null) ? activity.audioService.getPlaylist().isSamePlaylist(activity.playlist) : true);
            final RepeatMode repeatMode = activity.getRepeatMode();
            final PlayOrder playOrder = activity.getPlayOrder();
            final Playlist loadedPlaylist = Audio145934_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                activity.updateModeIcons();
                if (isAudioServicePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Runs whether or not a playlist came back, so the spinner does not stay after an
            // expansion ends.
            activity.hideRefreshProgress();
        } else if ("com.CYNEREN.MAYADALHINAWI.Audio145934.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do once the playlist is saved.
        } else if ("com.CYNEREN.MAYADALHINAWI.Audio145934.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String playlistStatusStr = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");
            if (playlistStatusStr != null) {
                // valueOf throws on a status name that is not a PlaylistStatus constant.
                final PlaylistStatus playlistStatus = PlaylistStatus.valueOf(playlistStatusStr);
                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
