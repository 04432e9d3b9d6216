package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Notifies the activity when the playlist manager has loaded, expanded or saved the playlist. 
 */
public class Audio145908$PlaylistManagerReceiver extends BroadcastReceiver {
  final Audio145908 activity;

  public Audio145908$PlaylistManagerReceiver(final Audio145908 activity) {
    this.activity = activity;
  }

	@Override
  public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		// After a load, the saved modes are applied to the loaded playlist, which then goes to the
		// service, the list and the icons, and is saved again.
		if ("com.CYNEREN.MAYADALHINAWI.Audio145908.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      
		  // The playlist was loaded. 
		  // Update the audio service afterwards if it has no playlist or plays the current one.
      final boolean updateAudioServicePlaylist = activity.audioService != null
          && (activity.audioService.getPlaylist() == null
              || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
          
      // Save repeat and shuffle modes.
      final RepeatMode repeatModeChoice = activity.getRepeatMode();
      final PlayOrder shuffleModeChoice = activity.getShuffleMode();

      // Load the playlist from the playlist manager.
      final Playlist loadedPlaylist = Audio145908_PlaylistManager.getCurrentPlaylist();
      if (loadedPlaylist != null) {
        activity.playlist = loadedPlaylist;

        // Set the modes to the loaded playlist.
        activity.playlist.setRepeatMode(repeatModeChoice);
        activity.playlist.setPlayOrder(shuffleModeChoice);

        activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateModeIcons();
				// Saves the playlist again with the applied modes.
				activity.savePlaylist();

        if (updateAudioServicePlaylist) {
        	activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh(); 
        }
        
				activity.updateSeekBar();
				
				// A paused service must not have its time updater running after updateSeekBar.
				if (activity.audioService != null && activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					activity.pauseTimeUpdater();
				}
      } // loadedPlaylist != null
      
    } else if ("com.CYNEREN.MAYADALHINAWI.Audio145908.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
      
      // The playlist could not be loaded. Expand it and save it.
    	activity.expandPlaylist();
    	
    } else if ("com.CYNEREN.MAYADALHINAWI.Audio145908.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
      
      // Update the audio service afterwards if it has no playlist or plays the current one.
      final boolean updateAudioServicePlaylist = activity.audioService != null
          && (activity.audioService.getPlaylist() == null
              || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
        
      // Save repeat and shuffle modes.
      final RepeatMode repeatModeChoice = activity.getRepeatMode();
      final PlayOrder shuffleModeChoice = activity.getShuffleMode();

      // Load the playlist from the playlist manager.
      final Playlist loadedPlaylist = Audio145908_PlaylistManager.getCurrentPlaylist();
      if (loadedPlaylist != null) {
        // Expanded URLs are loaded.
        activity.playlist = loadedPlaylist;
        
	      // Set the modes to the loaded playlist.
	      activity.playlist.setRepeatMode(repeatModeChoice);
	      activity.playlist.setPlayOrder(shuffleModeChoice);

        activity.syncServicePlaylist(activity.playlist);
        activity.refreshList(activity.getListView());
				activity.updateModeIcons();

        if (updateAudioServicePlaylist) {
        	activity.audioService.setPlaylist(activity.playlist);
        	activity.audioService.refresh();
        }
      } // loadedPlaylist != null
      
      // The progress is hidden even when the manager gave no playlist.
      activity.hideRefreshProgress();
      
    } else if ("com.CYNEREN.MAYADALHINAWI.Audio145908.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
      // The playlist was saved.
      
    } else if ("com.CYNEREN.MAYADALHINAWI.Audio145908.PlaylistManager.broadcast.ERROR".equals(action)) {
      // An error occurred while doing the operation for the action.

    	final String errStatus = intent.getStringExtra(
    			"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");
      if (errStatus != null) {
        // valueOf throws for an unknown status name. Only ERROR_EXPANDING changes the UI, by
        // hiding the progress.
        final PlaylistStatus status = PlaylistStatus.valueOf(errStatus);
        switch (status) {
        case ERROR_EXPANDING:
        	activity.hideRefreshProgress();
          break;
  	    default:
        	// Ignore it.
          break;
        }
      } // errStatus != null
    } // broadcast error
  }
}
