/*
 * Applies the playlist manager's results to the activity. A loaded or expanded list is taken from
 * Audio145930_PlaylistManager.getCurrent() and given the stored repeat mode and play order. It is
 * then shown in the rows and indicators, and handed to the playback service unless the service
 * holds another list. A load that finds nothing falls back to expansion, and both an expansion
 * result and an ERROR_EXPANDING error stop the refresh spinner. Only the load path writes the list
 * back through savePlaylist, and PLAYLIST_SAVED changes nothing.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145930$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio145930 activity;

    public Audio145930$PlaylistManagerReceiver(Audio145930 audio) {
        super();
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A value of 1 means the new list also goes to the service. && binds tighter than ||, so
        // the value drops to 0 when there is no service, or when the service holds a non-null list
        // that is not the same playlist. A service with no list gets the new one.
        int applyToService = 1;
        String action = intent.getAction();
        if ("com.CYNEREN.MAYADALHINAWI.Audio145930.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                applyToService = 0;
            }
            // Both modes come from the stored preferences and are read before the list field is
            // replaced.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();
            Playlist loaded = Audio145930_PlaylistManager.getCurrent();
            if (loaded != null) {
                activity.playlist = loaded;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                // Lets the service keep its current track inside the new list.
                Audio145930.access$3800(activity, activity.playlist);
                // Rebuilds the rows and restores the scroll position; it may also start track 0
                // when needsRefresh is set.
                Audio145930.access$3100(activity, activity.getListView());
                Audio145930.access$7100(activity);
                activity.savePlaylist();
                if (applyToService != 0) {
                    // applyToService stays 1 only when a service exists, so audioService is not
                    // null here.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                Audio145930 outerActivity = activity;
                Audio145930.access$3300();
                activity.updateSeekBar();
                Audio145930 outerActivity1 = activity;
                Audio145930.access$4000();
                // The time blink starts again for a paused player after the redraw.
                if (activity.audioService != null && activity.isCurrentPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    Audio145930.access$6800(activity);
                }
                Audio145930 outerActivity2 = activity;
                Audio145930.access$4800();
            }
        } else if ("com.CYNEREN.MAYADALHINAWI.Audio145930.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // There is no saved list, so the list is expanded from the resource arrays instead.
            activity.expandPlaylist();
        } else if ("com.CYNEREN.MAYADALHINAWI.Audio145930.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                applyToService = 0;
            }
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();
            Playlist expanded = Audio145930_PlaylistManager.getCurrent();
            if (expanded != null) {
                activity.playlist = expanded;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                Audio145930.access$3800(activity, activity.playlist);
                Audio145930.access$3100(activity, activity.getListView());
                Audio145930.access$7100(activity);
                if (applyToService != 0) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                Audio145930 outerActivity = activity;
                Audio145930.access$4800();
            }
            // The spinner stops even when the manager holds no list.
            activity.hideRefreshProgress();
        } else if (!"com.CYNEREN.MAYADALHINAWI.Audio145930.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.CYNEREN.MAYADALHINAWI.Audio145930.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");
            if (status != null) {
                // An unknown status name makes valueOf throw IllegalArgumentException.
                PlaylistStatus playliststatus = PlaylistStatus.valueOf(status);
                switch (playliststatus) {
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
