/*
 * Applies the playlist manager's results to the activity. A loaded or expanded playlist replaces
 * activity.playlist, takes the stored repeat mode and play order, is synced with the service, and
 * is shown with fresh indicators. A failed load starts an expansion from the track resources.
 * Errors during expansion stop the refresh spinner. onStart registers this receiver and onStop
 * unregisters it.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145954$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio145954 activity;

    public Audio145954$PlaylistManagerReceiver(Audio145954 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.CYNEREN.MAYADALHINAWI.Audio145954.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is decided before activity.playlist is replaced. The service gets the new list
            // only when it had no playlist or was already on this one, so playback of some other
            // playlist is left alone.
            boolean updateService = activity.audioService != null && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            // The stored modes are read here and forced onto the new playlist, whatever modes the
            // manager's copy carried.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();
            Playlist newPlaylist = Audio145954_PlaylistManager.getPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                Audio145954.syncServicePlaylist(activity, activity.playlist);
                Audio145954.showList(activity, activity.getListView());
                Audio145954.updateIndicators(activity);
                // Only a loaded playlist is saved from here. Expansion requests already ask the
                // manager to save through SAVE_AFTER_EXPANDING.
                activity.savePlaylist();
                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                Audio145954.logsPlayback();
                activity.updateSeekBar();
                Audio145954.logsPosition();
                // When the reload happens while this playlist is paused, the current time starts
                // blinking again.
                if (activity.audioService != null && activity.isPlayingThisPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    Audio145954.startTimeBlink(activity);
                }
                Audio145954.logsCache();
            }
        } else if ("com.CYNEREN.MAYADALHINAWI.Audio145954.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved copy was usable, so the playlist is rebuilt from the resource arrays, which
            // also shows the refresh spinner.
            activity.expandPlaylist();
        } else if ("com.CYNEREN.MAYADALHINAWI.Audio145954.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean updateService = activity.audioService != null && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();
            Playlist newPlaylist = Audio145954_PlaylistManager.getPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                Audio145954.syncServicePlaylist(activity, activity.playlist);
                Audio145954.showList(activity, activity.getListView());
                Audio145954.updateIndicators(activity);
                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                Audio145954.logsCache();
            }
            // This runs even when getPlaylist returned null, so an expansion never leaves the
            // spinner running.
            activity.hideRefreshProgress();
        } else if ("com.CYNEREN.MAYADALHINAWI.Audio145954.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.CYNEREN.MAYADALHINAWI.Audio145954.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");
            if (status != null) {
                // The STATUS extra must be a PlaylistStatus name for valueOf. Only ERROR_EXPANDING
                // has an effect here.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
                    case ERROR_EXPANDING: {
                        activity.hideRefreshProgress();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }
}
