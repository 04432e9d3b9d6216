/*
 * Applies the playlist manager service's results to the parent list screen. A loaded or expanded
 * playlist replaces the activity's playlist, takes the saved repeat and shuffle modes, is synced
 * to the player service, and the list and mode icons are redrawn. A failed load starts an
 * expansion, and an expansion error only hides the refresh spinner. A SAVED broadcast has no
 * effect here.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146001$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio146001 activity;
	public Audio146001$PlaylistManagerReceiver(Audio146001 parentActivity) {
		super();
		activity = parentActivity;
	}
    @Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CYNEREN.MAYADALHINAWI.Audio146001.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so it compares the service against
			// the playlist this screen showed until now; the service gets an explicit setPlaylist
			// only when it held none or held that same source.
			boolean updateService = (activity.audioService != null &&
					(activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
            // The modes come from preferences before the loaded playlist is applied, so the user's
            // saved choices override whatever the loaded file carried.
            final RepeatMode repeatMode = activity.getRepeatMode();
            final PlayOrder shuffleMode = activity.getShuffleMode();
			// The manager publishes its result through this static field; when it is null the
			// screen keeps its old playlist, and the loaded case does nothing more.
			Playlist currentPlaylist = Audio146001_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null) {
				activity.playlist = currentPlaylist;
	            activity.playlist.setRepeatMode(repeatMode);
	            activity.playlist.setPlayOrder(shuffleMode);
	            // Carries the service's current track and player state into the new playlist
	            // before the list is redrawn, so the highlighted row matches what is playing.
	            activity.syncServicePlaylist(activity.playlist);
	            activity.refreshList(activity.getListView());
	            activity.updateShuffleIcon(activity.getShuffleMode());
			    activity.updateRepeatIcon(activity.getRepeatMode());
				// The playlist is saved again with the modes just applied.
				activity.savePlaylist();
        		if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
    	        	activity.audioService.refresh();
        		}
	    		activity.updateSeekBar();
                // When the service is paused on this very playlist, the time label blinks as it
                // would after a Paused broadcast.
                if (activity.audioService != null
                    && activity.isPlayingThisPlaylist()
                    && activity.audioService.getState() == PlayerState.Paused) {
                    if (activity.ticker != null) {
                        activity.ticker.startBlinking();
                    }
                }
			}
		}
		else if ("com.CYNEREN.MAYADALHINAWI.Audio146001.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved copy could be loaded, so the playlist is rebuilt from the resource arrays;
			// expandPlaylist also shows the refresh spinner.
			activity.expandPlaylist();
		}
		else if ("com.CYNEREN.MAYADALHINAWI.Audio146001.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same steps as the loaded case, without saving. The spinner is hidden even when no
			// playlist was published.
			boolean updateService = (activity.audioService != null &&
					(activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
            final RepeatMode repeatModeExpanded = activity.getRepeatMode();
            final PlayOrder shuffleModeExpanded = activity.getShuffleMode();
			Playlist currentPlaylist = Audio146001_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null) {
				activity.playlist = currentPlaylist;
	            activity.playlist.setRepeatMode(repeatModeExpanded);
	            activity.playlist.setPlayOrder(shuffleModeExpanded);
	            activity.syncServicePlaylist(activity.playlist);
	            activity.refreshList(activity.getListView());
	            activity.updateShuffleIcon(activity.getShuffleMode());
			    activity.updateRepeatIcon(activity.getRepeatMode());
        		if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
    	        	activity.audioService.refresh();
        		}
			}
			activity.hideRefreshProgress();
		}
		else if (!"com.CYNEREN.MAYADALHINAWI.Audio146001.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.CYNEREN.MAYADALHINAWI.Audio146001.PlaylistManager.broadcast.ERROR".equals(action)) {
			String result = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");
			if (result != null) {
				// valueOf throws IllegalArgumentException for a status name that PlaylistStatus
				// does not define.
				PlaylistStatus status = PlaylistStatus.valueOf(result);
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
