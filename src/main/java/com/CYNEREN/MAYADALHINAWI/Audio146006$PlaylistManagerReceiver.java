/*
 * Applies playlist manager results to the activity. PLAYLIST_LOADED and PLAYLIST_EXPANDED both
 * adopt the manager's static current playlist, reapply the stored repeat mode and play order, pass
 * it through syncPlaylist, rebind the rows and refresh the mode icons. LOADED also saves the list
 * and refreshes the seek bar and pause blink, and EXPANDED always hides the refresh spinner.
 * PLAYLIST_NOT_LOADED falls back to expandPlaylist, and an ERROR whose status is ERROR_EXPANDING
 * hides the spinner.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146006$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio146006 activity;
    
    public Audio146006$PlaylistManagerReceiver(Audio146006 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.CYNEREN.MAYADALHINAWI.Audio146006.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Decided before activity.playlist is replaced: the service gets the new list later
            // only if it has no list or is on the activity's old one, so a different list it is
            // playing is left alone.
            boolean updateServicePlaylist = false;
            if (activity.audioService != null) {
                Playlist activeList = activity.audioService.getPlaylist();
                if (activeList == null || activeList.isSamePlaylist(activity.playlist)) {
                    updateServicePlaylist = true;
                }                    
            }
            
            // Read from preferences before the swap, so the new list takes the user's stored
            // settings rather than those it was saved with.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlayOrder();
            
            Playlist currentList = Audio146006_PlaylistManager.getCurrentPlaylist();
            if (currentList != null) {
                activity.playlist = currentList;
            } else {
                // With no current playlist, LOADED returns here and leaves the screen unchanged.
                return;
            }
            
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlayOrder(playOrder);
            
            Audio146006.syncPlaylist(activity, activity.playlist);
            
            Audio146006.bindList(activity, activity.getListView());               
            
            Audio146006.updateModeIndicators(activity);

            // The adopted list is written back through the manager.
            activity.savePlaylist();
            
            if (updateServicePlaylist) {
                // updateServicePlaylist is true only when audioService was non-null above.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
            }
            
            Audio146006.debugPlayback();
            activity.updateSeekBar();
            Audio146006.debugPosition();
            if (activity.audioService != null) {
                // Resumes the time-label blink when the service is paused on this list.
                if (activity.isPlayingCurrentPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
                    Audio146006.startProgressBlink(activity);
                }
            }
            Audio146006.debugCache();
        } else if ("com.CYNEREN.MAYADALHINAWI.Audio146006.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved list was available, so the list is rebuilt from the resource arrays.
            activity.expandPlaylist();
        } else if ("com.CYNEREN.MAYADALHINAWI.Audio146006.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean updateServicePlaylist = false;
            if (activity.audioService != null) {
                Playlist activeList = activity.audioService.getPlaylist();
                if (activeList == null || activeList.isSamePlaylist(activity.playlist)) {
                    updateServicePlaylist = true;
                }                    
            }
                            
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlayOrder();
            
            Playlist currentList = Audio146006_PlaylistManager.getCurrentPlaylist();
            if (currentList != null) {
                activity.playlist = currentList;
            
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
            
                Audio146006.syncPlaylist(activity, activity.playlist);
            
                Audio146006.bindList(activity, activity.getListView());               
                            
                Audio146006.updateModeIndicators(activity);
            
                if (updateServicePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                Audio146006.debugCache();
            }

            // Reached with or without a current playlist, so the spinner goes away either way.
            activity.hideRefreshProgress();
        } else if ("com.CYNEREN.MAYADALHINAWI.Audio146006.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do.
        } else if ("com.CYNEREN.MAYADALHINAWI.Audio146006.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // The STATUS extra must name a PlaylistStatus constant, or valueOf throws; every
                // status except ERROR_EXPANDING is ignored.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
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
