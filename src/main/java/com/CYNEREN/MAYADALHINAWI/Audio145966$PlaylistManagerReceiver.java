/*
 * Applies playlist-manager results to the activity. A loaded or expanded playlist replaces the
 * activity's own, takes the repeat mode and play order stored in preferences, is handed to the
 * playback service and redrawn. A failed load falls back to asking for an expansion. The end of an
 * expansion, successful or failed, clears the refresh spinner. Only the loaded path writes the
 * playlist back and refreshes the controls; expansion was requested with save-after-expanding set.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145966$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio145966 activity;
	
	public Audio145966$PlaylistManagerReceiver(Audio145966 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.CYNEREN.MAYADALHINAWI.Audio145966.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Measured before the swap: true when the service has no playlist or holds the same
			// one as the activity, meaning the service should follow the new list.
			boolean isPlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null || 
				                                                  activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			// Read before the swap so the new playlist gets the stored modes rather than whatever
			// the loaded playlist carried.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlayOrder();

			// The result comes through the manager's static holder, not the broadcast; null leaves
			// the activity's playlist and screen as they were.
			Playlist playlist = Audio145966_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.showPlayOrder(activity.getPlayOrder());
				activity.showRepeatMode(activity.getRepeatMode());

				activity.savePlaylist();
				
				// setPlaylist and refresh run after syncServicePlaylist, so the service takes the
				// new list even when the sync returned early.
				if (isPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				
				activity.refreshControls();
				
				// A paused service gets the blinking clock again once the controls are rebuilt.
				if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
					activity.stopProgressIndicator();
				}
			}
		}
		else if ("com.CYNEREN.MAYADALHINAWI.Audio145966.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A missing or too-old file leads to a fresh expansion from the resource arrays.
			activity.expandPlaylist();
		}
		else if ("com.CYNEREN.MAYADALHINAWI.Audio145966.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean isPlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null || 
					                                              activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlayOrder();

			Playlist playlist = Audio145966_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.showPlayOrder(activity.getPlayOrder());
				activity.showRepeatMode(activity.getRepeatMode());

				if (isPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Runs whether or not a playlist came back, so the spinner does not outlive the
			// request.
			activity.hideRefreshProgress();
		}
		else if ("com.CYNEREN.MAYADALHINAWI.Audio145966.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		}
		else if ("com.CYNEREN.MAYADALHINAWI.Audio145966.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Only ERROR_EXPANDING is acted on, by hiding the spinner; other statuses and unknown
			// names leave the screen alone.
			String statusText = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");
			PlaylistStatus status = parseStatus(statusText);
			if (status != null) {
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

	private static PlaylistStatus parseStatus(String name) {
		if (name == null) {
			return null;
		}
		try {
			return PlaylistStatus.valueOf(name);
		}
		catch (IllegalArgumentException e) {
			return null;
		}
	}

}
