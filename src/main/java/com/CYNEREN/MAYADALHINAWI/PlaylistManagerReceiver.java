/*
 * Applies playlist-manager results to the list screen: a loaded or expanded playlist replaces the
 * screen's own, takes the stored repeat and play modes, is synced with the audio service and is
 * rebound to the list. A missing saved playlist triggers an expansion, and an expansion error only
 * hides the refresh progress.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio146014 screen;

	public PlaylistManagerReceiver(Audio146014 screen) {
		super();
		this.screen = screen;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		PlaylistStatus status;
		PlayOrder playMode;
		RepeatMode repeatMode;
		Playlist list;
		boolean inSync;
		if ("com.CYNEREN.MAYADALHINAWI.Audio146014.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// Computed before the screen's playlist is replaced, so it compares the service with
			// the old list; a service with no playlist also counts as in sync.
			inSync = screen.audioService != null
					&& (screen.audioService.getPlaylist() == null || screen.audioService
							.getPlaylist().isSamePlaylist(screen.playlist));
			repeatMode = screen.getRepeatMode();
			playMode = screen.getPlaylistMode();
			list = Audio146014_PlaylistManager.getCurrentPlaylist();
			if (list != null) {
				screen.playlist = list;
				screen.playlist.setRepeatMode(repeatMode);
				screen.playlist.setPlayOrder(playMode);
				screen.syncServicePlaylist(screen.playlist);
				screen.bindListAdapter(screen.getListView());
				screen.updateIndicators();
				// The loaded list is written back to the file at once.
				screen.savePlaylist();
				if (inSync) {
					screen.audioService.setPlaylist(screen.playlist);
					screen.audioService.refresh();
				}
				screen.updateSeekBar();
				// A paused track on this playlist resumes blinking its time.
				if (screen.audioService != null
						&& screen.isOurPlaylistPlaying()
						&& screen.audioService.getState() == PlayerState.Paused) {
					screen.stopProgressIndicator();
				}
			}
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio146014.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			screen.expandPlaylist();
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio146014.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			inSync = screen.audioService != null
					&& (screen.audioService.getPlaylist() == null || screen.audioService
							.getPlaylist().isSamePlaylist(screen.playlist));
			repeatMode = screen.getRepeatMode();
			playMode = screen.getPlaylistMode();
			list = Audio146014_PlaylistManager.getCurrentPlaylist();
			if (list != null) {
				screen.playlist = list;
				screen.playlist.setRepeatMode(repeatMode);
				screen.playlist.setPlayOrder(playMode);
				screen.syncServicePlaylist(screen.playlist);
				screen.bindListAdapter(screen.getListView());
				screen.updateIndicators();
				if (inSync) {
					screen.audioService.setPlaylist(screen.playlist);
					screen.audioService.refresh();
				}
			}
			// Progress is hidden even when no playlist was delivered.
			screen.hideRefreshProgress();
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio146014.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {

		} else if ("com.CYNEREN.MAYADALHINAWI.Audio146014.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			String statusName = intent
					.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// valueOf throws on a status name that is not a constant.
				status = PlaylistStatus.valueOf(statusName);
				switch (status) {
				case ERROR_EXPANDING:
					screen.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
