/*
 * Reacts to playlist-manager broadcasts for Audio145921. On a loaded or expanded playlist it takes
 * the manager's current playlist and puts the activity's repeat mode and play order back on it. It
 * then syncs and redraws the list and mode indicators, and hands the playlist to a bound service
 * that has no playlist or the same one. A not-loaded report starts an expansion, whose result
 * comes back as PLAYLIST_EXPANDED. Expansion results and expansion errors both hide the refresh
 * progress.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

public class Audio145921$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio145921 activity;

	public Audio145921$PlaylistManagerReceiver(final Audio145921 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null action matches none of the literal equals tests, so such an intent does nothing.
		final String action = intent.getAction();
		if ("com.CYNEREN.MAYADALHINAWI.Audio145921.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// shouldPlay is worked out against the old playlist, before it is replaced. It is true
			// only when a service is bound.
			boolean shouldPlay = false;
			if (this.activity.audioService != null) {
				shouldPlay = this.activity.audioService.getPlaylist() == null
						|| this.activity.audioService.getPlaylist().isSamePlaylist(
								this.activity.playlist);
			}
			// The modes are read before the playlist field is replaced, so they come from the
			// activity's state ahead of the swap.
			final RepeatMode repeatMode = this.activity
					.getRepeatMode();
			final PlayOrder playlistMode = this.activity
					.getPlaylistMode();
			// When the manager has no current playlist, nothing after the shouldPlay check runs:
			// no save, no seek-bar update.
			final Playlist filePlaylist = Audio145921_PlaylistManager
					.getCurrentPlaylist();
			if (filePlaylist != null) {
				this.activity.playlist = filePlaylist;
				// The stored modes override whatever was saved in the playlist file.
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(playlistMode);
				Audio145921.syncServicePlaylist(this.activity, this.activity.playlist);
				final ListView listView = this.activity.getListView();
				Audio145921.refreshList(this.activity, listView);
				Audio145921.updateModeIndicators(this.activity);
				// A loaded playlist is saved again. The expanded case skips this because the
				// expand request already asks for a save.
				this.activity.savePlaylist();
				// shouldPlay can only be true when audioService is non-null, so it is safe to call
				// here. For example, a service holding no playlist receives this one and is
				// refreshed.
				if (shouldPlay) {
					this.activity.audioService
							.setPlaylist(this.activity.playlist);
					this.activity.audioService.refresh();
				}
				this.activity.updateSeekBar();
				// The null check comes first so isPlayingPlaylist and getState never run against a
				// missing service.
				if (this.activity.audioService != null
						&& this.activity.isPlayingPlaylist()
						&& this.activity.audioService.getState() == PlayerState.Paused) {
					Audio145921.startTimeBlink(this.activity);
				}
			}

		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145921.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// With no saved playlist, it is rebuilt from the resources.
			this.activity.expandPlaylist();
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145921.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			// Computed the same way as for a loaded playlist, against the playlist held before the
			// swap.
			boolean shouldPlay = false;
			if (this.activity.audioService != null) {
				shouldPlay = this.activity.audioService.getPlaylist() == null
						|| this.activity.audioService.getPlaylist().isSamePlaylist(
								this.activity.playlist);
			}
			final RepeatMode repeatMode = this.activity
					.getRepeatMode();
			final PlayOrder playlistMode = this.activity
					.getPlaylistMode();
			final Playlist filePlaylist = Audio145921_PlaylistManager
					.getCurrentPlaylist();
			// Unlike the loaded case, no seek-bar update or paused blink follows here.
			if (filePlaylist != null) {
				this.activity.playlist = filePlaylist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(playlistMode);
				Audio145921.syncServicePlaylist(this.activity, this.activity.playlist);
				final ListView listView = this.activity.getListView();
				Audio145921.refreshList(this.activity, listView);
				Audio145921.updateModeIndicators(this.activity);
				if (shouldPlay) {
					this.activity.audioService
							.setPlaylist(this.activity.playlist);
					this.activity.audioService.refresh();
				}
			}
			// Runs even when the manager returned no playlist, so the progress is hidden after
			// every expansion report.
			this.activity.hideRefreshProgress();
		} else if (!"com.CYNEREN.MAYADALHINAWI.Audio145921.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)
				&& "com.CYNEREN.MAYADALHINAWI.Audio145921.PlaylistManager.broadcast.ERROR"
						.equals(action)) {
			// Because the SAVED test is true whenever action is ERROR, this branch runs only for
			// ERROR, and a SAVED broadcast matches no branch.
			final String statusText = intent
					.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");
			if (statusText != null) {
				// valueOf throws on a name that is not a PlaylistStatus constant. A null status is
				// kept out by the check above.
				final PlaylistStatus status = PlaylistStatus
						.valueOf(statusText);
				switch (status) {
				// Only ERROR_EXPANDING clears the refresh progress. Any other status leaves it
				// shown.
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
