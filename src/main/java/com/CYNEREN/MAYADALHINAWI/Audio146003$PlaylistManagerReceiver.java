/*
 * Applies the results of Audio146003_PlaylistManager to the activity. On a loaded or expanded
 * playlist it takes the manager's current list, puts the shuffle and repeat modes read from
 * preferences on it, moves the player's position across, rebuilds the rows and, when the service
 * has no list or holds the same one, hands the new list to the service. A failed load falls back
 * to expanding the track arrays. An expansion ends the refresh spinner whether it succeeds or
 * fails with ERROR_EXPANDING.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146003$PlaylistManagerReceiver
extends BroadcastReceiver
{
	final Audio146003 activity;

	public Audio146003$PlaylistManagerReceiver(Audio146003 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.CYNEREN.MAYADALHINAWI.Audio146003.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Worked out before the activity's playlist is replaced, because the check compares
			// the service's list with the old one.
			boolean reselectTrack = (activity.audioService != null && (
					activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlayOrder playlistMode = activity.getPlaylistMode();
			final Playlist newList = Audio146003_PlaylistManager.getCurrentPlaylist();
			if (newList != null) {
				activity.playlist = newList;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				activity.transferPlaylistState(activity.playlist);
				activity.refreshListAdapter(activity.getListView());
				activity.updateModeIndicators();
				// Only the loaded branch saves again here; expandPlaylist already asks the manager
				// to save after expanding.
				activity.savePlaylist();
				if (reselectTrack) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.refreshPlayerControls();
				// A paused player gets its blinking elapsed time back after the controls were
				// refreshed.
				if (activity.audioService != null && activity.isPlayingThisPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused)
					activity.stopProgressRefresh();
			}
		}
		else if ("com.CYNEREN.MAYADALHINAWI.Audio146003.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved list could be used, so the list is rebuilt from the track arrays; its
			// result comes back as PLAYLIST_EXPANDED.
			activity.expandPlaylist();
		}
		else if ("com.CYNEREN.MAYADALHINAWI.Audio146003.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean reselectTrack = (activity.audioService != null && (
					activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlayOrder playlistMode = activity.getPlaylistMode();
			final Playlist newList = Audio146003_PlaylistManager.getCurrentPlaylist();
			if (newList != null) {
				activity.playlist = newList;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				activity.transferPlaylistState(activity.playlist);
				activity.refreshListAdapter(activity.getListView());
				activity.updateModeIndicators();
				if (reselectTrack) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Runs even when the manager had no list, so the spinner never stays up after an
			// expansion report.
			activity.hideRefreshProgress();
		}
		else if ("com.CYNEREN.MAYADALHINAWI.Audio146003.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// nothing to do
		}
		else if ("com.CYNEREN.MAYADALHINAWI.Audio146003.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String status = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");
			if (status != null) {
				// The status must name a PlaylistStatus constant; only ERROR_EXPANDING has an
				// effect, ending the spinner.
				final PlaylistStatus result = PlaylistStatus.valueOf(status);
				switch (result) {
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
