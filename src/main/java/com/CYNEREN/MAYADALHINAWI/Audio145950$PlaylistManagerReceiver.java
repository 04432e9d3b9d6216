/*
 * Reacts to the playlist manager service's broadcasts for the activity given to its constructor.
 * PLAYLIST_LOADED and PLAYLIST_EXPANDED both take the playlist the manager holds, apply the repeat
 * mode and play order stored in preferences, hand it to the audio service and redraw the list. The
 * loaded path also saves the playlist and refreshes the seek bar. PLAYLIST_NOT_LOADED falls back
 * to expanding from resources, whose result returns here as PLAYLIST_EXPANDED. The spinner is
 * hidden after an expansion and after an ERROR_EXPANDING failure.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145950$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio145950 audio;

	public Audio145950$PlaylistManagerReceiver(final Audio145950 audio) {
		this.audio = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean synced = false;
		String action = intent.getAction();
		if ("com.CYNEREN.MAYADALHINAWI.Audio145950.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			synced = false;
			if (audio.audioService != null) {
				// Worked out before the activity's playlist is replaced, so it compares the
				// service with the old playlist: it is true when the service has no playlist or is
				// on the old one.
				synced = (audio.audioService.getPlaylist() == null || audio.audioService.getPlaylist().isSamePlaylist(audio.playlist));
			}
			RepeatMode repeatMode = audio.getRepeatMode();
			PlayOrder playOrder = audio.getPlaylistMode();
			Playlist newPlaylist = Audio145950_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				audio.playlist = newPlaylist;
				audio.playlist.setRepeatMode(repeatMode);
				audio.playlist.setPlayOrder(playOrder);
				audio.syncServicePlaylist(audio.playlist);
				audio.updatePlaylistView(audio.getListView());
				audio.updateModeIndicators();
				audio.savePlaylist();
				// Only a service that was on the old playlist, or on none, is moved to the new one
				// here.
				if (synced) {
					audio.audioService.setPlaylist(audio.playlist);
					audio.audioService.refresh();
				}
				audio.updateSeekBar();
				if (audio.audioService != null) {
					// A service paused on this playlist gets the blinking time back, since the
					// view was just rebuilt.
					if (audio.isPlayingCurrentPlaylist() && audio.audioService.getState() == PlayerState.Paused) {
						audio.startTimeBlinking();
					}
				}
			}
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145950.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With no saved copy, the playlist is rebuilt from the resource arrays.
			audio.expandPlaylist();
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145950.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			synced = false;
			if (audio.audioService != null) {
				synced = (audio.audioService.getPlaylist() == null || audio.audioService.getPlaylist().isSamePlaylist(audio.playlist));
			}
			RepeatMode repeatMode = audio.getRepeatMode();
			PlayOrder playOrder = audio.getPlaylistMode();
			Playlist newPlaylist = Audio145950_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				audio.playlist = newPlaylist;
				audio.playlist.setRepeatMode(repeatMode);
				audio.playlist.setPlayOrder(playOrder);
				audio.syncServicePlaylist(audio.playlist);
				audio.updatePlaylistView(audio.getListView());
				audio.updateModeIndicators();
				if (synced) {
					audio.audioService.setPlaylist(audio.playlist);
					audio.audioService.refresh();
				}
			}
			audio.hideRefreshProgress();
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145950.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist is saved.
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145950.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// The STATUS extra must name a PlaylistStatus constant, or valueOf throws.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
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
