/*
 * Reacts to the playlist manager's broadcasts for this activity. A loaded or expanded playlist is
 * read from Audio145939_PlaylistManager.getCurrentPlaylist(), given the stored repeat and
 * play-order settings, shown in the list and handed to the audio service. A list that could not be
 * loaded starts an expansion, whose result comes back later as PLAYLIST_EXPANDED. Every
 * PLAYLIST_EXPANDED, and an ERROR whose status is ERROR_EXPANDING, hides the refresh spinner. Only
 * the loaded path writes the playlist back through savePlaylist.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145939$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio145939 activity;

	public Audio145939$PlaylistManagerReceiver(Audio145939 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean update = true;
		String action = intent.getAction();
		PlaylistStatus status;
		if ("com.CYNEREN.MAYADALHINAWI.Audio145939.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Only hand the new playlist to a service playing this list or none.
			if (this.activity.audioService == null
					|| this.activity.audioService.getPlaylist() != null
					&& !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
				update = false;
			}
			// The settings come from the shared preferences, so the user's last repeat and shuffle
			// choice replaces whatever the loaded list carried.
			RepeatMode repeatMode = this.activity
					.getRepeatMode();
			PlayOrder playlistMode = this.activity
					.getPlaylistMode();
			Playlist temp = Audio145939_PlaylistManager
					.getCurrentPlaylist();
			// When the manager has no current playlist, the activity's list and the service stay
			// as they were.
			if (temp != null) {
				this.activity.playlist = temp;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(playlistMode);

				// syncServicePlaylist may already hand the list to the service; the second
				// hand-over below depends only on update.
				Audio145939.syncServicePlaylist(this.activity, this.activity.playlist);
				Audio145939.showList(this.activity, this.activity.getListView());
				Audio145939.updateIndicators(this.activity);
				this.activity.savePlaylist();
				// update stays true only when audioService is non-null, so this dereference never
				// meets a null service.
				if (update) {
					this.activity.audioService
							.setPlaylist(this.activity.playlist);
					this.activity.audioService.refresh();
				}

				Audio145939.isStateLogged();
				this.activity.updateSeekBar();
				Audio145939.isSeekLogged();
				// After the redraw a paused service on this list gets its blinking time back, as a
				// Paused state broadcast would give it.
				if (this.activity.audioService != null
						&& this.activity.isPlayingThisPlaylist()
						&& this.activity.audioService.getState() == PlayerState.Paused) {
					Audio145939.startBlinking(this.activity);
				}
				Audio145939.isCacheLogged();
			}
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145939.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Start expansion
			this.activity.expandPlaylist();
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145939.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			// The playlist has been expanded, so update the
			// audio service playlist, if any.
			if (this.activity.audioService == null
					|| this.activity.audioService.getPlaylist() != null
					&& !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
				update = false;
			}
			RepeatMode repeatMode = this.activity
					.getRepeatMode();
			PlayOrder playlistMode = this.activity
					.getPlaylistMode();
			Playlist temp = Audio145939_PlaylistManager
					.getCurrentPlaylist();
			if (temp != null) {
				this.activity.playlist = temp;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(playlistMode);

				Audio145939.syncServicePlaylist(this.activity, this.activity.playlist);
				Audio145939.showList(this.activity, this.activity.getListView());
				Audio145939.updateIndicators(this.activity);
				if (update) {
					this.activity.audioService
							.setPlaylist(this.activity.playlist);
					this.activity.audioService.refresh();
				}
				Audio145939.isCacheLogged();
			}
			// The spinner is hidden even when no playlist came back, so an expansion that yields
			// nothing does not leave it running.
			this.activity.hideRefreshProgress();
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145939.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145939.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusValue = intent
					.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");
			// A missing status does nothing; a name outside PlaylistStatus makes valueOf throw.
			if (statusValue != null) {
				status = PlaylistStatus.valueOf(statusValue);
				switch (status) {
				// Only an expansion error hides the spinner; every other status is ignored here.
				case ERROR_EXPANDING:
					this.activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
