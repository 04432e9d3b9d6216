package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Listener for background tasks
public class Audio145965$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio145965 activity;
	
	public Audio145965$PlaylistManagerReceiver(Audio145965 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.CYNEREN.MAYADALHINAWI.Audio145965.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// The service can be handed the new playlist if it has none or is playing the one shown
		    boolean playlistHasChanged = true;
			
			// Computed before activity.playlist is replaced, so the comparison is against the
			// previously shown playlist.
			if (activity.audioService != null &&
				(activity.audioService.getPlaylist() == null ||
				activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
				playlistHasChanged = false;
			}

			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getPlaylistMode();
			
        	// The loaded playlist is handed over through the manager's static current playlist.
        	Playlist loadedPlaylist = Audio145965_PlaylistManager.getCurrentPlaylist();
        	
        	if (loadedPlaylist != null) {
            	activity.playlist = loadedPlaylist;
            	// The saved preference modes override whatever the loaded playlist carries.
            	activity.playlist.setRepeatMode(repeatMode);
            	activity.playlist.setPlayOrder(playlistMode);
            	
            	// Point the audio service at the loaded playlist, keeping its current track where possible
            	activity.syncServicePlaylist(activity.playlist);
    			
				// Update the UI
    			activity.updatePlaylistView(activity.getListView());
    			activity.updateShuffleIndicator(activity.getPlaylistMode());
    			activity.updateRepeatIndicator(activity.getRepeatMode());
    			
        		// Ask the playlist manager to save the playlist
        		activity.savePlaylist();
    	    		
    			// If the service had no other playlist, hand it the new one
    			if (playlistHasChanged == false) {
    				// Reached only when audioService is non-null, as the check above requires it.
    				activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
    			}
    			
    			activity.updateSeekBar();
    					
    			if (activity.audioService != null && activity.isPlaylistPlaying() &&
    				activity.audioService.getState() == PlayerState.Paused) {
    				if (activity.progressUpdater != null) {
        				activity.progressUpdater.startBlinking();
    				}
    			}
        	}
        	
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145965.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With no saved file, the playlist is built again from resources.
			activity.expandPlaylist();
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145965.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// The service can be handed the new playlist if it has none or is playing the one shown
			boolean playlistHasChanged = true;
			
			if (activity.audioService != null &&
				(activity.audioService.getPlaylist() == null ||
				activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
				playlistHasChanged = false;
			}
			
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getPlaylistMode();
        	Playlist expandedPlaylist = Audio145965_PlaylistManager.getCurrentPlaylist();
        	
        	if (expandedPlaylist != null) {
            	activity.playlist = expandedPlaylist;
            	activity.playlist.setRepeatMode(repeatMode);
            	activity.playlist.setPlayOrder(playlistMode);
            	
            	// Point the audio service at the expanded playlist, keeping its current track where possible
            	activity.syncServicePlaylist(activity.playlist);
    			
				// Update the UI
    			activity.updatePlaylistView(activity.getListView());
    			activity.updateShuffleIndicator(activity.getPlaylistMode());
    			activity.updateRepeatIndicator(activity.getRepeatMode());
    					
    			// If the service had no other playlist, hand it the new one
    			if (playlistHasChanged == false) {
    				activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
    			}
    		}
    		
			// Progress is hidden even when no expanded playlist was available.
			activity.hideRefreshProgress();
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145965.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Intent was from savePlaylist, do nothing
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145965.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");
			
			if (statusName != null) {
				// Only ERROR_EXPANDING is acted on. The status must be a PlaylistStatus constant
				// name, or valueOf throws.
				switch (PlaylistStatus.valueOf(statusName)) {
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
