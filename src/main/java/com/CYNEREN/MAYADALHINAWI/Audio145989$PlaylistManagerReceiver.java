package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles playlist manager results. A load or expansion replaces the displayed playlist and keeps
 * the stored repeat and play order. A failed load starts an expansion. Only ERROR_EXPANDING hides
 * the spinner.
 */
public class Audio145989$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio145989 activity;
	
	/**
	 * Constructor.
	 * 
	 * @param audio
	 *            Audio145989 with which this receiver will interact for status messages and save the expanded playlist.
	 */
	public Audio145989$PlaylistManagerReceiver(Audio145989 audio) {
		activity = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio145989 audio = activity;
		String action = intent.getAction();
		// playing is computed against the old displayed list. It is true when the service holds
		// that list or none, and false when the service is unbound.
		if ("com.CYNEREN.MAYADALHINAWI.Audio145989.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Should the service be given the new playlist?
			boolean playing = (audio.audioService != null ? (audio.audioService.getPlaylist() != null ? audio.audioService
					.getPlaylist().isSamePlaylist(audio.playlist) : true) : false);
			
			// Preserve repeat mode across playlists.
			RepeatMode repeat = audio.getRepeatMode();
			// The modes are read before the swap and then applied to the new list, so a load never
			// resets them.
			PlayOrder mode = audio.getPlaylistMode();
			Playlist pl = Audio145989_PlaylistManager.getCurrentPlaylist();
			if (pl != null) {
				// The manager's current playlist object becomes the displayed playlist itself.
				audio.playlist = pl;
				audio.playlist.setRepeatMode(repeat);
				audio.playlist.setPlayOrder(mode);

				// Tell audio service to play from the new playlist.
				audio.syncServicePlaylist(audio.playlist);

				// ... and update the list.
				audio.updateList(audio.getListView());
				audio.updateIndicators();

				// Save the new playlist.
				audio.savePlaylist();

				// playing can be true only with a bound service, so audioService is non-null here.
				if (playing) {
					audio.audioService.setPlaylist(audio.playlist);
					audio.audioService.refresh();
				}

				audio.updateSeekBar();

				// A paused service has the pause indicator restarted on the new list.
				if (audio.audioService != null && audio.isPlayingPlaylist()
						&& audio.audioService.getState() == PlayerState.Paused) {
					audio.startPauseIndicator();
				}
			}
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145989.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No usable saved file, so the playlist is built by expanding. That path saves it
			// again afterwards.
			audio.expandPlaylist();
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145989.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Should the service be given the new playlist?
			boolean playing = (audio.audioService != null ? (audio.audioService.getPlaylist() != null ? audio.audioService
					.getPlaylist().isSamePlaylist(audio.playlist) : true) : false);

			// Preserve repeat mode across playlists.
			RepeatMode repeat = audio.getRepeatMode();
			PlayOrder mode = audio.getPlaylistMode();

			// Get the expanded playlist from the playlist manager.
			Playlist pl = Audio145989_PlaylistManager.getCurrentPlaylist();
			if (pl != null) {
				audio.playlist = pl;
				audio.playlist.setRepeatMode(repeat);
				audio.playlist.setPlayOrder(mode);

				// Tell audio service to play from the new playlist.
				audio.syncServicePlaylist(audio.playlist);

				// And update the list.
				audio.updateList(audio.getListView());
				audio.updateIndicators();

				// Same rule as the load branch: the service follows the new list only if it held
				// the old one or none.
				if (playing) {
					audio.audioService.setPlaylist(audio.playlist);
					audio.audioService.refresh();
				}
			}

			// Hide progress activity indicator.
			audio.hideProgress();
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145989.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Get the status result string.
			String statusName = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// valueOf throws IllegalArgumentException for an unknown status name.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
				case ERROR_EXPANDING:
					// Hide progress activity indicator.
					audio.hideProgress();
					break;

				default:
					break;
				}
			}
		}
	}

}
