/*
 * Applies the playlist manager's broadcasts to the Audio145909 activity it was built with, reading
 * and writing that activity's fields directly. A load or an expansion takes the manager's current
 * playlist and gives it the activity's stored repeat mode and play order. It then pushes that
 * playlist to the list, the indicators and, when that applies, the audio service. A failed load
 * starts an expansion, and an expanding error only hides the refresh progress.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145909$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Set once in the constructor; every branch of onReceive reads and writes this activity's
     * fields and calls its methods.
     */
    final Audio145909 activity;
    
    public Audio145909$PlaylistManagerReceiver(Audio145909 _activity) {
        super();
        activity = _activity;
    }

    @Override
    public void onReceive(Context context, Intent _intent) {
        String action = _intent.getAction();
        if ("com.CYNEREN.MAYADALHINAWI.Audio145909.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            RepeatMode repeatMode;
            PlayOrder playOrder;

            // Worked out before activity.playlist is replaced, so it compares the service against
            // the playlist the screen showed until now. The service takes the new playlist only if
            // it had none or was playing that old one.
            boolean applyToAudioService = 
                    activity.audioService != null && 
                        (activity.audioService.getPlaylist() == null || 
                            activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            // Read from the activity's stored preferences, so the user's shuffle and repeat choice
            // overrides whatever the loaded playlist carried.
            repeatMode = activity.getRepeatMode();
            playOrder = activity.getPlaylistMode();
            // Null means the manager holds no playlist, and then nothing on screen changes.
            Playlist tempPlaylist = Audio145909_PlaylistManager.getCurrentPlaylist();
            if (tempPlaylist != null) {
                activity.playlist = tempPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                activity.applyPlaylist(activity.playlist);
                activity.bindListView(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // savePlaylist makes this playlist the manager's current one and sends a SAVE
                // request, so the stored modes are written back too.
                activity.savePlaylist();
                if (applyToAudioService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                // Runs after the swap, so the seek bar is enabled only if the service now plays
                // this playlist.
                activity.updateSeekBar();
                // A service that is paused on this playlist makes the progress indicator start
                // blinking.
                if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
                    if (activity.progressIndicator != null) {                                        
                        activity.progressIndicator.startBlinking();
                    }
                }
            }                    
        } else if ("com.CYNEREN.MAYADALHINAWI.Audio145909.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // expandPlaylist builds a fresh playlist from the resource arrays and shows refresh
            // progress, which the EXPANDED or ERROR branch later hides.
            activity.expandPlaylist();
        } else if ("com.CYNEREN.MAYADALHINAWI.Audio145909.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            RepeatMode repeatMode;
            PlayOrder playOrder;

            boolean applyToAudioService = 
                    activity.audioService != null && 
                        (activity.audioService.getPlaylist() == null || 
                            activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            repeatMode = activity.getRepeatMode();
            playOrder = activity.getPlaylistMode();
            Playlist tempPlaylist = Audio145909_PlaylistManager.getCurrentPlaylist();
            if (tempPlaylist != null) {
                activity.playlist = tempPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                activity.applyPlaylist(activity.playlist);
                activity.bindListView(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());                    
                if (applyToAudioService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }                    
            // Called even when tempPlaylist is null, so the progress that expandPlaylist showed is
            // hidden either way.
            activity.hideRefreshProgress();
        } else if ("com.CYNEREN.MAYADALHINAWI.Audio145909.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do once the playlist has been saved
        } else if ("com.CYNEREN.MAYADALHINAWI.Audio145909.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusValue = _intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");
            if (statusValue != null) {
                // valueOf throws IllegalArgumentException for a name PlaylistStatus does not
                // define; of the statuses, only ERROR_EXPANDING has a visible effect.
                PlaylistStatus status = PlaylistStatus.valueOf(statusValue);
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
