/*
 * Handles the playlist manager's result broadcasts for the playlist screen. A load or expand
 * result is read from the manager's static current playlist rather than from the intent. It is put
 * in the activity with the stored repeat mode and play order, synced with the playback service and
 * shown in the list. PLAYLIST_NOT_LOADED starts an expansion, whose outcome comes back here as
 * PLAYLIST_EXPANDED or as an ERROR carrying a status name. PLAYLIST_SAVED is registered but takes
 * no branch.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

/**
 * Takes playlist manager results and installs the loaded or expanded playlist in the activity and
 * the service.
 */
public class Audio145935$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Set once in the constructor. Every branch reads and writes this screen's playlist, service
     * and views directly.
     */
    final Audio145935 activity;
    
    public Audio145935$PlaylistManagerReceiver(Audio145935 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action matches no branch, because each test calls equals on the constant.
        String action = intent.getAction();
        if ("com.CYNEREN.MAYADALHINAWI.Audio145935.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        	// Must be computed before activity.playlist is replaced: it compares the service's
        	// playlist with the old one. A service with no playlist also counts.
        	boolean restarting =
                activity.audioService != null &&
                ((activity.audioService.getPlaylist() == null || 
                activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
            // Both are read from the stored preferences before the swap and reapplied to whichever
            // playlist arrives.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();
            // Null means the manager holds no playlist, and the branch then changes nothing.
            Playlist newPlaylist = Audio145935_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                // The stored repeat mode and play order override the ones the loaded playlist
                // brings.
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                // Runs after the modes are applied, so any playlist the service receives here
                // already carries them.
                activity.syncServicePlaylist(activity.playlist);

				ListView listView = activity.getListView();
				activity.refreshList(listView);
            	
                // Both indicators read the stored values again, which are the ones just applied.
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // A loaded playlist is written back to the file at once.
                activity.savePlaylist();
                
	            if (restarting) {
	                activity.audioService.setPlaylist(activity.playlist);
	                activity.audioService.refresh();
	            }

                activity.updateSeekBar();
        		// Blinking starts only when the service is paused on this screen's playlist.
        		if (activity.audioService != null 
        				&& activity.isCurrentPlaylistPlaying()
        				&& activity.audioService.getState() == PlayerState.Paused) {
                    if (activity.loadingIndicator != null) {
                    	activity.loadingIndicator.startBlinking();
                    }
                }
            }
        } else if ("com.CYNEREN.MAYADALHINAWI.Audio145935.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        	// expandPlaylist builds the playlist, shows refresh progress and asks the manager to
        	// expand and save it.
        	activity.expandPlaylist();
        } else if ("com.CYNEREN.MAYADALHINAWI.Audio145935.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        	// Computed against the playlist about to be replaced, as in the loaded branch.
        	boolean restarting =
                activity.audioService != null &&
                ((activity.audioService.getPlaylist() == null || 
                activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();
            Playlist newPlaylist = Audio145935_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                activity.syncServicePlaylist(activity.playlist);
                
				ListView listView = activity.getListView();
				activity.refreshList(listView);

                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());

	            // There is no save here, because expandPlaylist already asks the manager to save
	            // after expanding. The seek bar is also left as it is.
	            if (restarting) {
	                activity.audioService.setPlaylist(activity.playlist);
	                activity.audioService.refresh();
	            }
            }
            
            // Progress is hidden even when no playlist came back.
            activity.hideRefreshProgress();
        } else if (!"com.CYNEREN.MAYADALHINAWI.Audio145935.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.CYNEREN.MAYADALHINAWI.Audio145935.PlaylistManager.broadcast.ERROR".equals(action)) {
            // A missing extra changes nothing.
            String statusText = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                // valueOf throws on an unknown status name. Only ERROR_EXPANDING hides the
                // progress.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusText);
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
