/*
 * Applies the playlist manager's results to the activity given to its constructor. A loaded or
 * expanded playlist replaces activity.playlist, takes the stored repeat and shuffle modes, is
 * synced into the audio service, shown in the list and reflected in the mode indicators. A
 * playlist that could not be loaded is expanded from the resource arrays instead. The end of an
 * expansion and an ERROR_EXPANDING status both hide the refresh spinner.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145980$PlaylistManagerReceiver extends BroadcastReceiver

{
	final Audio145980 activity;

	public Audio145980$PlaylistManagerReceiver(Audio145980 a) {
		this.activity = a;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CYNEREN.MAYADALHINAWI.Audio145980.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// Decided before activity.playlist is replaced: the service gets the new playlist
			// again only if it is bound and either has no playlist or holds the same playlist as
			// the old one. Example: the service is playing another screen's list, so updateService
			// is false and that list is left alone.
			boolean updateService = true;
			if ((this.activity.audioService == null)
					|| ((this.activity.audioService.getPlaylist() != null) && !this.activity.audioService
							.getPlaylist().isSamePlaylist(activity.playlist))) {
				updateService = false;
			}
			// The modes are read from the stored preferences first, so the loaded playlist takes
			// the user's current settings rather than the ones saved with it.
			RepeatMode repeatMode = this.activity.getRepeatMode();
			PlayOrder mode = this.activity.getShuffleMode();
			Playlist loadedPlaylist = Audio145980_PlaylistManager
					.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);

				activity.playlist.setPlayOrder(mode);
				// syncServicePlaylist keeps the service's current track and state where the
				// playlists match, before the list is drawn from the same object.
				Audio145980.syncServicePlaylist(activity, activity.playlist);
				Audio145980.showPlaylist(activity, this.activity.getListView());
				Audio145980.updateModeIndicators(activity);
				// Only a freshly loaded playlist is written back; the expand path saves through
				// the SAVE_AFTER_EXPANDING extra that expandPlaylist sends.
				activity.savePlaylist();
				if (updateService) {
					activity.audioService
							.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				Audio145980.isStateTraceEnabled();
				activity.updateSeekBar();
				Audio145980.isPositionTraceEnabled();
				// A paused service playing this playlist restarts the elapsed-time blink, because
				// the seek bar was just rebuilt.
				if ((activity.audioService != null)
						&& (activity.isPlayingPlaylist())
						&& (activity.audioService.getState() == PlayerState.Paused))
					Audio145980.startTimeBlink(activity);
				Audio145980.isCacheTraceEnabled();
			}
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145980.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// With no saved playlist to load, the activity falls back to expanding the playlist
			// from resources, which later arrives here as PLAYLIST_EXPANDED.
			activity.expandPlaylist();
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145980.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean updateService = true;
			if ((activity.audioService == null)
					|| ((activity.audioService.getPlaylist() != null) && !activity.audioService
							.getPlaylist().isSamePlaylist(activity.playlist))) {
				updateService = false;
			}
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder mode = activity.getShuffleMode();
			Playlist expandedPlaylist = Audio145980_PlaylistManager
					.getCurrentPlaylist();
			if (expandedPlaylist != null) {
				activity.playlist = expandedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);

				activity.playlist.setPlayOrder(mode);
				Audio145980.syncServicePlaylist(activity, activity.playlist);
				Audio145980.showPlaylist(activity, activity.getListView());
				Audio145980.updateModeIndicators(activity);
				if (updateService) {
					activity.audioService
							.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				Audio145980.isCacheTraceEnabled();
			}
			// The spinner is hidden even when the manager returned no playlist, so it cannot keep
			// spinning.
			activity.hideRefreshProgress();
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145980.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
			
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145980.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			String statusName = intent
					.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");
			// valueOf needs the STATUS extra to name a PlaylistStatus constant exactly; only
			// ERROR_EXPANDING changes anything, by hiding the refresh spinner.
			if (statusName != null) {
				PlaylistStatus status = PlaylistStatus
						.valueOf(statusName);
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
