/*
 * Applies the playlist manager's results to the activity. A loaded or expanded playlist replaces
 * the activity's playlist and keeps the repeat and shuffle modes saved in preferences. It is then
 * migrated into the audio service, rebound to the list and reflected in the mode icons. A failed
 * load starts an expansion, and an expansion, whether it succeeds or fails, ends the refresh
 * spinner. Only the loaded branch saves again, because the request from expandPlaylist already
 * asks the manager to save after expanding.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcast messages when the playlist manager loads, saves, or
 * expands a playlist.
 */
public class Audio145915$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio145915 activity;

	public Audio145915$PlaylistManagerReceiver(Audio145915 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CYNEREN.MAYADALHINAWI.Audio145915.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

			// Computed before the playlist field is replaced: the service is given the new list
			// only if it had none or held the list being replaced.
			boolean shouldResumePlaying = this.activity.audioService != null
					&& (this.activity.audioService.getPlaylist() == null || this.activity.audioService
							.getPlaylist().isSamePlaylist(this.activity.playlist));

			// Modes come from preferences, not from the new playlist, so a reload keeps the user's
			// settings.
			RepeatMode repeatMode = this.activity.getRepeatMode();
			PlayOrder shuffleMode = this.activity.getPlaylistMode();
			Playlist newPlaylist = Audio145915_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				this.activity.playlist = newPlaylist;
				// Keep the saved repeat mode.
				this.activity.playlist.setRepeatMode(repeatMode);
				// Likewise for shuffle mode.
				this.activity.playlist.setPlayOrder(shuffleMode);

				// Runs before the list is rebound, so a track the service is playing that is also
				// in the new list stays current.
				this.activity.migrateCurrentTrack(this.activity.playlist);

				this.activity
						.bindListAdapter(this.activity.getListView());
				this.activity.updateModeIcons();
				this.activity.savePlaylist();

				if (shouldResumePlaying) {
					this.activity.audioService
							.setPlaylist(this.activity.playlist);
					this.activity.audioService.refresh();
				}

				this.activity.updateSeekBar();
				// Starts the paused blink when this playlist is the one paused in the service, as
				// a Paused broadcast would.
				if (!(this.activity.audioService == null
						|| !this.activity.isPlayingPlaylist() || this.activity.audioService
						.getState() != PlayerState.Paused)) {
					this.activity.startProgressBlink();
				}
			}
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145915.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {

			// The playlist could not be loaded, so expand a new one.
			this.activity.expandPlaylist();

		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145915.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {

			// Same decision as for a loaded playlist, again taken before the playlist field
			// changes.
			boolean shouldResumePlaying = this.activity.audioService != null
					&& (this.activity.audioService.getPlaylist() == null || this.activity.audioService
							.getPlaylist().isSamePlaylist(this.activity.playlist));

			RepeatMode repeatMode = this.activity.getRepeatMode();
			PlayOrder shuffleMode = this.activity.getPlaylistMode();

			Playlist newPlaylist = Audio145915_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				this.activity.playlist = newPlaylist;

				// Keep the saved repeat mode.
				this.activity.playlist.setRepeatMode(repeatMode);
				// Likewise for shuffle mode.
				this.activity.playlist.setPlayOrder(shuffleMode);

				this.activity.migrateCurrentTrack(this.activity.playlist);

				this.activity
						.bindListAdapter(this.activity.getListView());
				this.activity.updateModeIcons();

				if (shouldResumePlaying) {
					this.activity.audioService
							.setPlaylist(this.activity.playlist);
					this.activity.audioService.refresh();
				}
			}

			// Runs on every PLAYLIST_EXPANDED broadcast, even when no playlist came back, so the
			// spinner that expandPlaylist started ends.
			this.activity.hideRefreshSpinner();
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145915.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

			// Do nothing.

		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145915.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusCodeStr = intent
					.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");
			if (statusCodeStr != null) {
				// valueOf throws on a STATUS string that is not a PlaylistStatus name.
				PlaylistStatus statusCode = PlaylistStatus
						.valueOf(statusCodeStr);
				switch (statusCode) {
				// Only an expansion error is acted on, by ending the spinner; other statuses are
				// ignored.
				case ERROR_EXPANDING:
					this.activity.hideRefreshSpinner();
					break;
				default:
					break;
				}
			}
		}
	}
}
