/*
 * Applies the playlist manager's results to the activity. A loaded or expanded playlist replaces
 * the activity's one, keeps the repeat and order modes from preferences, is handed to the audio
 * service and rebinds the list. A failed load starts an expansion, and an ERROR broadcast with
 * status ERROR_EXPANDING only stops the refresh spinner.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145920$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio145920 activity;
	
	public Audio145920$PlaylistManagerReceiver(Audio145920 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.CYNEREN.MAYADALHINAWI.Audio145920.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// Worked out before the playlist is replaced, since it compares the service's playlist
			// with the old one. The service is re-pointed when it has no playlist or already plays
			// this one.
			boolean restartPlayback = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService
							.getPlaylist().isSamePlaylist(
									activity.playlist));
			// Modes are read before the swap and copied onto the result, so a reload keeps the
			// shuffle and repeat choices that are stored.
			RepeatMode savedRepeatMode = activity.getRepeatMode();
			PlayOrder savedPlaylistMode = activity.getPlaylistMode();
			Playlist result = Audio145920_PlaylistManager
					.getCurrentPlaylist();

			if (result != null) {
				activity.playlist = result;
				activity.playlist.setRepeatMode(savedRepeatMode);
				activity.playlist.setPlayOrder(savedPlaylistMode);

				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity
						.getListView());
				activity.updateModeIndicators();
				// Only the loaded path saves the list back and refreshes the seek bar, and a
				// paused track of this playlist gets its blinking time back.
				activity.savePlaylist();

				if (restartPlayback) {
					activity.audioService
							.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateSeekBar();

				if (activity.audioService != null
						&& activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					if (activity.progressTimer != null) {
						activity.progressTimer.startBlinking();
					}
				}
			}
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145920.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// A failed load falls back to expanding the playlist, whose result arrives later as
			// PLAYLIST_EXPANDED.
			activity.expandPlaylist();
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145920.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean restartPlayback = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService
							.getPlaylist().isSamePlaylist(
									activity.playlist));
			RepeatMode savedRepeatMode = activity.getRepeatMode();
			PlayOrder savedPlaylistMode = activity.getPlaylistMode();
			Playlist result = Audio145920_PlaylistManager
					.getCurrentPlaylist();

			if (result != null) {
				activity.playlist = result;
				activity.playlist.setRepeatMode(savedRepeatMode);
				activity.playlist.setPlayOrder(savedPlaylistMode);

				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity
						.getListView());
				activity.updateModeIndicators();

				if (restartPlayback) {
					activity.audioService
							.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}

			// The spinner is hidden even when the manager returned no playlist.
			activity.hideRefreshProgress();
		} else if (!"com.CYNEREN.MAYADALHINAWI.Audio145920.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)
				&& "com.CYNEREN.MAYADALHINAWI.Audio145920.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			String statusText = intent
					.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");
			if (statusText != null) {
				// The STATUS extra must be an exact PlaylistStatus name; only ERROR_EXPANDING has
				// any effect.
				PlaylistStatus status = PlaylistStatus
						.valueOf(statusText);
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
