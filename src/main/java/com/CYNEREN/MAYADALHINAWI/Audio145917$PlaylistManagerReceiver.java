/*
 * Applies the playlist manager's reports to the activity. PLAYLIST_LOADED and PLAYLIST_EXPANDED
 * take the manager's current playlist, give it the repeat and shuffle modes stored in preferences,
 * make it the activity's playlist, match it to the player service and redraw the list and mode
 * indicators. Only the loaded branch also saves it and refreshes the seek bar, and only the
 * expanded branch hides the progress spinner. PLAYLIST_NOT_LOADED starts an expansion, and an
 * ERROR whose status is ERROR_EXPANDING hides the spinner.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Updates the UI and the AudioService when the PlaylistManager loads, expands or fails on the playlist.
 */
public class Audio145917$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio145917 activity;

    public Audio145917$PlaylistManagerReceiver(Audio145917 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.CYNEREN.MAYADALHINAWI.Audio145917.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {  // NON-NLS

            // Worked out before mPlaylist is replaced. Since && binds tighter than ||, this is
            // true when the service exists and either has no playlist or has the one the activity
            // showed until now; a service playing some other playlist gives false, so it is not
            // switched below.
            boolean needToSyncService = !(activity.mAudioService == null || activity.mAudioService.getPlaylist() != null
                    && !activity.mAudioService.getPlaylist().isSamePlaylist(activity.mPlaylist));

            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder shuffleMode = activity.getShuffleMode();

            // A null playlist leaves the activity, the list and the service untouched.
            Playlist playlist = Audio145917_PlaylistManager.getCurrentPlaylist();

            if (playlist != null) {
                activity.mPlaylist = playlist;
                // The stored modes override whatever modes the loaded playlist carried.
                activity.mPlaylist.setRepeatMode(repeatMode);
                activity.mPlaylist.setPlayOrder(shuffleMode);

                Audio145917.syncServicePlaylist(activity, activity.mPlaylist);

                Audio145917.refreshListAdapter(activity, activity.getListView());

                Audio145917.updateModeIndicators(activity);

                // Writes the playlist back with the modes just applied.
                activity.savePlaylist();

                if (needToSyncService) {
                    activity.mAudioService.setPlaylist(activity.mPlaylist);
                    activity.mAudioService.refresh();
                }

                activity.refreshSeekBar();

                // refreshSeekBar does not restart blinking, so a paused player gets it back here.
                if (activity.mAudioService != null && activity.isServicePlayingPlaylist() &&
                        activity.mAudioService.getState() == PlayerState.Paused) {
                    Audio145917.startTimeBlinking(activity);
                }
            }

        } else if ("com.CYNEREN.MAYADALHINAWI.Audio145917.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {  // NON-NLS
            activity.expandPlaylist();

        } else if ("com.CYNEREN.MAYADALHINAWI.Audio145917.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {  // NON-NLS
            boolean needToSyncService = !(activity.mAudioService == null || activity.mAudioService.getPlaylist() != null
                    && !activity.mAudioService.getPlaylist().isSamePlaylist(activity.mPlaylist));

            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder shuffleMode = activity.getShuffleMode();

            Playlist playlist = Audio145917_PlaylistManager.getCurrentPlaylist();

            if (playlist != null) {
                activity.mPlaylist = playlist;
                activity.mPlaylist.setRepeatMode(repeatMode);
                activity.mPlaylist.setPlayOrder(shuffleMode);

                Audio145917.syncServicePlaylist(activity, activity.mPlaylist);

                Audio145917.refreshListAdapter(activity, activity.getListView());

                Audio145917.updateModeIndicators(activity);

                if (needToSyncService) {
                    activity.mAudioService.setPlaylist(activity.mPlaylist);
                    activity.mAudioService.refresh();
                }
            }

            // Runs whether or not the manager had a playlist, so the spinner is taken down after
            // every expansion report.
            activity.hidePlaylistProgress();

        } else if ("com.CYNEREN.MAYADALHINAWI.Audio145917.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // nothing to do

        } else if ("com.CYNEREN.MAYADALHINAWI.Audio145917.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusText = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                // The status extra must name a PlaylistStatus constant; valueOf throws for any
                // other text.
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                switch (status) {
                case ERROR_EXPANDING:
                    activity.hidePlaylistProgress();
                    break;

                default:
                    break;
                }
            }
        }
    }

}
