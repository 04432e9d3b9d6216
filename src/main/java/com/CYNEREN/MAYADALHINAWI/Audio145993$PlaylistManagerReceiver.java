/*
 * Applies playlist manager results to the owning activity. A loaded or expanded playlist replaces
 * the activity's playlist and takes the stored repeat mode and play order. It is then synced into
 * the audio service, drawn into the list, and handed to the service again when the service was on
 * the old playlist. A failed load starts an expansion, and an expansion error only hides the
 * refresh spinner.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145993$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio145993 audio;

	public Audio145993$PlaylistManagerReceiver(Audio145993 audio) {
		this.audio = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CYNEREN.MAYADALHINAWI.Audio145993.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This is read before audio.playlist is replaced, so it compares the service's
			// playlist with the old one. It is true when the service has no playlist or holds the
			// same one, and false when the service is not bound.
			boolean countsAsCurrentPlaylist = audio.audioService == null ? false : (audio.audioService.getPlaylist() == null || audio.audioService.getPlaylist().isSamePlaylist(audio.playlist));
			RepeatMode repeatMode = audio.getRepeatMode();
			PlayOrder playOrder = audio.getPlayOrder();
			Playlist playlist = Audio145993_PlaylistManager.getPlaylist();
			if (playlist != null) {
				audio.playlist = playlist;
				audio.playlist.setRepeatMode(repeatMode);
				audio.playlist.setPlayOrder(playOrder);
				audio.syncServicePlaylist(audio.playlist);
				audio.updateList(audio.getListView());
				audio.updateModeIndicators();
				// Only the loaded branch saves here. The expanded branch skips this, because the
				// expand request already carries SAVE_AFTER_EXPANDING.
				audio.savePlaylistState();
				if (countsAsCurrentPlaylist) {
					audio.audioService.setPlaylist(audio.playlist);
					audio.audioService.refresh();
				}
				audio.updateSeekBar();
				// updateSeekBar does not touch blinking, so a paused track gets its blinking time
				// label back here.
				if (audio.audioService != null && audio.isPlayingPlaylist() && audio.audioService.getState() == PlayerState.Paused) {
					audio.startProgressBlinking();
				}
			}
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145993.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			audio.expandPlaylist();
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145993.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean countsAsCurrentPlaylist = audio.audioService == null ? false : (audio.audioService.getPlaylist() == null || audio.audioService.getPlaylist().isSamePlaylist(audio.playlist));
			RepeatMode repeatMode = audio.getRepeatMode();
			PlayOrder playOrder = audio.getPlayOrder();
			Playlist playlist = Audio145993_PlaylistManager.getPlaylist();
			if (playlist != null) {
				audio.playlist = playlist;
				audio.playlist.setRepeatMode(repeatMode);
				audio.playlist.setPlayOrder(playOrder);
				audio.syncServicePlaylist(audio.playlist);
				audio.updateList(audio.getListView());
				audio.updateModeIndicators();
				if (countsAsCurrentPlaylist) {
					audio.audioService.setPlaylist(audio.playlist);
					audio.audioService.refresh();
				}
			}
			// The spinner is hidden even when the manager had no playlist to give.
			audio.hideRefreshProgress();
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145993.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145993.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// valueOf throws on a STATUS name that is not a PlaylistStatus constant. Only
				// ERROR_EXPANDING gets a reaction.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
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
