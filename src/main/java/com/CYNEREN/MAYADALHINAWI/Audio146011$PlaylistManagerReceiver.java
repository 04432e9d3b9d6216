package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

	/**
	 * Receives broadcasts from the playlist manager service
	 */
	 public class Audio146011$PlaylistManagerReceiver extends BroadcastReceiver {

		/**
		 * The activity this receiver updates. It is registered in onStart and unregistered in
		 * onStop.
		 */
		final Audio146011 audio;

		public Audio146011$PlaylistManagerReceiver(final Audio146011 audioActivity) {
			audio = audioActivity;
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Counts as playing unless the service is unbound or holds a different playlist; a
			// service with no playlist still counts. This is checked against the old playlist,
			// before audio.playlist is replaced.
			boolean playlistPlaying = true;
			final String action = intent.getAction();
			if ("com.CYNEREN.MAYADALHINAWI.Audio146011.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action)) {

				// Check whether the service is bound to the same playlist
				if ((audio.audioService == null)
						|| ((audio.audioService.getPlaylist() != null) && !audio.audioService
								.getPlaylist().isSamePlaylist(audio.playlist))) {
					playlistPlaying = false;
				}

				// Remember which modes they're on
				final RepeatMode repeatMode = audio.getRepeatMode();
				final PlayOrder playMode = audio.getPlaylistMode();

				// Retrieve the playlist that was loaded
				final Playlist newPlaylist = Audio146011_PlaylistManager
						.getCurrentPlaylist();
				if (newPlaylist != null) {

					// Save the new one we just loaded
					audio.playlist = newPlaylist;
					audio.playlist.setRepeatMode(repeatMode);
					audio.playlist.setPlayOrder(playMode);

					// Use the new playlist to update the service
					audio.updateServicePlaylist(audio.playlist);

					// Update the list and shuffle/repeat status
					audio.updateListAdapter(audio.getListView());
					audio.updateModeIndicators();

					// Put a copy of the playlist back in the manager service
					audio.savePlaylist();

					// Hand the playlist to the service if it was playing a
					// track on the playlist
					if (playlistPlaying) {
						audio.audioService
								.setPlaylist(audio.playlist);
						audio.audioService.refresh();
					}

					// Update GUI
					audio.refreshSeekBar();
					if ((audio.audioService != null)
							&& audio.isPlayingPlaylist()
							&& (audio.audioService.getState() == PlayerState.Paused)) {
						audio.startProgressBlink();
					}
				}
			} else if ("com.CYNEREN.MAYADALHINAWI.Audio146011.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// A failed load falls back to expanding from the resource arrays.
				audio.expandPlaylist();
			} else if ("com.CYNEREN.MAYADALHINAWI.Audio146011.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {

				// Check whether the service is bound to the same playlist
				if ((audio.audioService == null)
						|| ((audio.audioService.getPlaylist() != null) && !audio.audioService
								.getPlaylist().isSamePlaylist(audio.playlist))) {
					playlistPlaying = false;
				}

				// Remember which modes they're on
				final RepeatMode repeatMode = audio.getRepeatMode();
				final PlayOrder playMode = audio.getPlaylistMode();

				// Retrieve the playlist that was expanded
				final Playlist newPlaylist = Audio146011_PlaylistManager
						.getCurrentPlaylist();
				if (newPlaylist != null) {

					// Save the new one we just expanded
					audio.playlist = newPlaylist;
					audio.playlist.setRepeatMode(repeatMode);
					audio.playlist.setPlayOrder(playMode);

					// Use the new playlist to update the service
					audio.updateServicePlaylist(audio.playlist);

					// Update the list and shuffle/repeat status
					audio.updateListAdapter(audio.getListView());
					audio.updateModeIndicators();

					// Hand the playlist to the service if it was playing a
					// track on the playlist
					if (playlistPlaying) {
						audio.audioService
								.setPlaylist(audio.playlist);
						audio.audioService.refresh();
					}
				}
				// The spinner is hidden even when no playlist came back.
				audio.hideRefreshProgress();
			} else if ("com.CYNEREN.MAYADALHINAWI.Audio146011.PlaylistManager.broadcast.ERROR".equals(action)) {
				final String status = intent
						.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");
				if (status != null) {
					// valueOf throws for an unknown status. Only ERROR_EXPANDING clears the
					// spinner.
					final PlaylistStatus playlistStatus = PlaylistStatus
							.valueOf(status);
					switch (playlistStatus) {
					case ERROR_EXPANDING:
						audio.hideRefreshProgress();
						break;
					default:
						break;
					}
				}
			}
		}
}
