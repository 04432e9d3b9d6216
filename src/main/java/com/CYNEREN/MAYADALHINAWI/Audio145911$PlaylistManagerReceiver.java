package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results to the activity: replaces its playlist, syncs the service and
 * refreshes the list and indicators.
 */
public class Audio145911$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio145911 activity;
	public Audio145911$PlaylistManagerReceiver(Audio145911 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		if ("com.CYNEREN.MAYADALHINAWI.Audio145911.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

			// Checked before the playlist is replaced, since afterwards it would be compared
			// against the new list. A service with no playlist also counts as playing this one.
			boolean wasPlaying = activity.audioService != null && 
					(activity.audioService.getPlaylist() == null || 
					 activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			
			// The stored repeat and shuffle settings override whatever the loaded list carries.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();
			Playlist newList = Audio145911_PlaylistManager.getCurrentPlaylist();
			if (newList != null) {
				activity.playlist = newList;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);

				// Hand the new playlist to the Service, keeping its current track where possible
				activity.updateServicePlaylist(activity.playlist);
			
				// Set up the new list in the UI
				activity.setupList(activity.getListView());

				// Update the indicators (just in case the repeat or shuffle setting changed
				// between the old playlist and the newly-loaded one)
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
			
				// Save the newly loaded playlist
				activity.savePlaylist();
			
				// Load the new playlist into the Service
				if (wasPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
    	    		activity.audioService.refresh();
				}

	        	activity.updateSeekBar();
	        
				if (activity.audioService != null && activity.isPlayingThisPlaylist()) {
					if (activity.audioService.getState() == PlayerState.Paused) {
						if (activity.progressIndicator != null) {
							activity.progressIndicator.startBlinking();
						}
					}
				}
			}
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145911.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			
			// Tell the playlist manager to rebuild the playlist from the original resources
			activity.expandPlaylist();
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145911.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

			// Same as the loaded case, without a save, since the expand request already asked for
			// one.
			boolean wasPlaying = activity.audioService != null && 
       					(activity.audioService.getPlaylist() == null || 
       					  activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();
			Playlist newList = Audio145911_PlaylistManager.getCurrentPlaylist();
			if (newList != null) {
				activity.playlist = newList;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);

				// Hand the new playlist to the Service, keeping its current track where possible
				activity.updateServicePlaylist(activity.playlist);
			
				// Set up the new list in the UI
				activity.setupList(activity.getListView());

				// Update the indicators (just in case the repeat or shuffle setting changed
				// between the old playlist and the newly-expanded one)
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
			
				// Load the new playlist into the Service
				if (wasPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
    	    		activity.audioService.refresh();
				}
			}

        	// Progress is hidden even when no expanded playlist was delivered.
        	activity.hideRefreshProgress();
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145911.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			
			// Nothing to do
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145911.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusStr = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");
			if (statusStr != null) {
				// valueOf throws on an unknown status name. Only an expansion error hides the
				// progress.
				PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
				switch (status) {
				case ERROR_EXPANDING:
		        	activity.hideRefreshProgress();
					break;
				default:
					// Nothing to do
					break;
				}
			}
		}
	}
}
