package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Listens for Intents from the playlist manager service. */
public class Audio145946$PlaylistManagerReceiver extends BroadcastReceiver {

	/** The audio activity. */
	final Audio145946 audio145946;
	
	
	/**
	 * Creates the playlist manager receiver for an audio activity.
	 * 
	 * @param audio145946 the audio activity
	 */
	public Audio145946$PlaylistManagerReceiver(Audio145946 audio145946) {
		this.audio145946 = audio145946;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
        // Handle intents related to the task state
        if ("com.CYNEREN.MAYADALHINAWI.Audio145946.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        	
        	// Whether the audio service should be given the new playlist
        	boolean shouldSyncPlaylist = audio145946.audioService != null && 
        			(audio145946.audioService.getPlaylist() == null || 
        					audio145946.audioService.getPlaylist().isSamePlaylist(audio145946.playlist));          
  		   
    		// Remember the repeat mode and shuffle state, so it can be restored later
            RepeatMode repeatMode = audio145946.getRepeatMode();
            PlayOrder order = audio145946.getShuffleMode();
            
    		// Make the loaded playlist the current playlist
        	Playlist loadedPlaylist = Audio145946_PlaylistManager.getCurrentPlaylist();
        	if (loadedPlaylist != null) {
        		
        		audio145946.playlist = loadedPlaylist;
                
        		// Restore the repeat mode and shuffle state
                audio145946.playlist.setRepeatMode(repeatMode);
                audio145946.playlist.setPlayOrder(order); 
                
                // Match the audio service playlist to the current playlist
				audio145946.syncServicePlaylist(audio145946.playlist);
            	
            	// Bind the playlist to the ListView
            	audio145946.bindListAdapter(audio145946.getListView());
                audio145946.updateIndicators();
				
				// The loaded playlist is written back right away.
				audio145946.savePlaylist();

    			if (shouldSyncPlaylist) {
				    // Set the new playlist in the audio service
    				audio145946.audioService.setPlaylist(audio145946.playlist);
		            audio145946.audioService.refresh();
				}

	        	audio145946.updateControls();
    			// Paused playback blinks the current time.
    			if (audio145946.audioService != null && audio145946.isPlaylistPlaying()
    					&& audio145946.audioService.getState() == PlayerState.Paused) {
    	        	audio145946.stopLoadingIndicator();
    			}
        	}
        } else if ("com.CYNEREN.MAYADALHINAWI.Audio145946.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        	// With no usable saved playlist, the resources are expanded instead.
        	audio145946.expandPlaylist();
        } else if ("com.CYNEREN.MAYADALHINAWI.Audio145946.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        	
        	// Whether the audio service should be given the new playlist
        	boolean shouldSyncPlaylist = audio145946.audioService != null && 
        			(audio145946.audioService.getPlaylist() == null || 
        					audio145946.audioService.getPlaylist().isSamePlaylist(audio145946.playlist));
        	
    		// Remember the repeat mode and shuffle state, so it can be restored later
            RepeatMode repeatMode = audio145946.getRepeatMode();
            PlayOrder order = audio145946.getShuffleMode();
            
    		// Make the expanded playlist the current playlist
        	Playlist expandedPlaylist = Audio145946_PlaylistManager.getCurrentPlaylist();
        	if (expandedPlaylist != null) {
        		audio145946.playlist = expandedPlaylist; 
        		
        		// Restore the repeat mode and shuffle state
                audio145946.playlist.setRepeatMode(repeatMode);
                audio145946.playlist.setPlayOrder(order); 
        		
                // Match the audio service playlist to the current playlist
				audio145946.syncServicePlaylist(audio145946.playlist);
            	
            	// Bind the playlist to the ListView
            	audio145946.bindListAdapter(audio145946.getListView());
                audio145946.updateIndicators();

    			if (shouldSyncPlaylist) {
				    // Set the new playlist in the audio service
    				audio145946.audioService.setPlaylist(audio145946.playlist);
		            audio145946.audioService.refresh();
				}
        	}
        	// The spinner stops even when no expanded playlist is available.
        	audio145946.hideRefreshProgress();
        	
        } else if (!"com.CYNEREN.MAYADALHINAWI.Audio145946.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
        		&& "com.CYNEREN.MAYADALHINAWI.Audio145946.PlaylistManager.broadcast.ERROR".equals(action)) {
        	// See if the playlist failed to expand
        	String statusName = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");
        	// valueOf throws on an unknown status name. Only ERROR_EXPANDING stops the spinner.
        	if (statusName != null) {
        		PlaylistStatus taskStatus = PlaylistStatus.valueOf(statusName);
	        	switch (taskStatus) {
	        	case ERROR_EXPANDING:
	        		
	        		// Turn off the refresh progress indicator
	        		audio145946.hideRefreshProgress();
	        		break;
	        	default:
	        		break;
	        	}
        	}
        }
	}
	
}
