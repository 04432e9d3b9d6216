/*
 * Applies the playlist manager's broadcasts to the activity. A loaded or expanded playlist is read
 * from the manager's static current playlist and given the stored repeat mode and play order. It
 * is then handed to the audio service and shown in the list. A failed load starts an expansion
 * instead, and an expansion result or ERROR_EXPANDING hides the action-bar progress.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145943$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio145943 activity;

	public Audio145943$PlaylistManagerReceiver(Audio145943 newActivity) {
		activity = newActivity; 
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CYNEREN.MAYADALHINAWI.Audio145943.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) 
		{
			// inSync is taken before activity.playlist is replaced. It is true when a service is
			// bound and either holds no playlist or holds the same playlist as the old one. Only
			// then does the new playlist go to the service a second time, followed by refresh.
			boolean inSync = (activity.audioService != null)
					&& (activity.audioService.getPlaylist() != null ? activity.audioService
							.getPlaylist().isSamePlaylist(activity.playlist)
							: true);
			// These calls read the preferences first, so the user's stored choices override
			// whatever modes the loaded playlist carried.
			RepeatMode repeat = activity.getRepeatMode();
			PlayOrder order = activity.getPlayOrder();
			Playlist loadedPlaylist = Audio145943_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setPlayOrder(order);
				activity.syncServicePlaylist(activity.playlist);
				
				activity.updateListView(activity.getListView());
				activity.updateIndicators();
				// Only the loaded case saves here. For the expanded case, expandPlaylist passes
				// SAVE_AFTER_EXPANDING to the manager instead.
				activity.savePlaylist();
				if(inSync)
				{
				
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				}
				activity.updatePlayerUi();
				// A paused service on this playlist gets its blinking time back, as the Paused
				// state broadcast would give it.
				if(activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlayerState.Paused)
				{
					activity.startProgressIndicator();
				}
			}
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145943.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// With no saved playlist available, the manager is asked to expand one from the
			// resource arrays; that work ends in another broadcast to this receiver.
			activity.expandPlaylist();
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145943.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean inSync = activity.audioService != null && (activity.audioService.getPlaylist() != null ? activity.audioService.getPlaylist().isSamePlaylist(activity.playlist) : true);
			RepeatMode repeat = activity.getRepeatMode();
			PlayOrder order = activity.getPlayOrder();
			Playlist expandedPlaylist = Audio145943_PlaylistManager.getCurrentPlaylist();
			if (expandedPlaylist != null) {
				activity.playlist = expandedPlaylist;
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setPlayOrder(order);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListView(activity.getListView());
				activity.updateIndicators();
				
				if(inSync)
				{
				
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				}
				
			}
				// The progress is hidden even when no expanded playlist could be read.
				activity.hideRefreshProgress();
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145943.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
			// Nothing to do when the playlist was saved.
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145943.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent
					.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws IllegalArgumentException for a status name that PlaylistStatus
				// lacks.
				PlaylistStatus s = PlaylistStatus.valueOf(status);
				switch (s) {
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
