/*
 * Applies the playlist manager's results to the activity. On a load or an expansion, the new
 * playlist is taken from the manager's static current playlist. It gets the repeat mode and play
 * order stored in preferences, is shown in the list, and is handed to the player service when that
 * service had no playlist or held the old one. A failed load triggers an expansion from resources.
 * The end of an expansion, whether it ends in success or in ERROR_EXPANDING, removes the refresh
 * spinner.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles notifications from the playlist manager.
 */
public class Audio145969$PlaylistManagerReceiver extends BroadcastReceiver {
	/**
	 * Set once in the constructor; the activity registers this receiver in onStart and unregisters
	 * it in onStop.
	 */
	final Audio145969 activity;
	/**
	 * Constructs this object.
	 *
	 * @param activity
	 * 		The activity using this object.
	 */
	public Audio145969$PlaylistManagerReceiver(Audio145969 activity) {
		super();
		this.activity = activity;
	}
	/**
	 * Reacts to notifications from the playlist manager.
	 *
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context c, Intent intent) {
		String intentAction = intent.getAction();
		// A saved playlist file was read.
		if ("com.CYNEREN.MAYADALHINAWI.Audio145969.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(intentAction)) {
			// Apply the loaded playlist to the activity.
			boolean servicePlaying = ((activity.audioService != null) &&
				((activity.audioService.getPlaylist() == null) ||
				 (activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))));
			// servicePlaying above was computed against the old activity.playlist, before the
			// assignment below replaces it. Computing it afterwards would compare the service with
			// the new playlist instead.
			RepeatMode newRepeatMode = activity.getRepeatMode();
			PlayOrder newPlayOrder = activity.getPlayOrder();
			// A null playlist leaves the activity's current list untouched.
			Playlist newPlaylist = Audio145969_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				// Modes from preferences override whatever the loaded playlist carries, so the
				// user's last choice wins.
				activity.playlist.setRepeatMode(newRepeatMode);
				activity.playlist.setPlayOrder(newPlayOrder);
				// applyPlaylist runs before the list is rebuilt so that the current index follows
				// the service's playing track.
				activity.applyPlaylist(activity.playlist);
				activity.restoreListState(activity.getListView());
				activity.applyPlayModes();
				// The playlist is written back so the stored copy carries the modes just applied.
				activity.savePlaylistToFile();
				// Only a service that was idle or already on this playlist is switched over; one
				// that plays another list is left alone.
				if (servicePlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.refreshPlaybackUi();
				// A paused service starts the time-label blink again, which refreshPlaybackUi does
				// not do.
				if ((activity.audioService != null) &&
					(activity.isServicePlayingPlaylist()) &&
					(activity.audioService.getState() == PlayerState.Paused)) {
					activity.stopProgressIndicator();
				}
			}
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145969.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(intentAction)) {
			// No saved playlist could be loaded, so expand it from the resources.
			activity.expandPlaylist();
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145969.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(intentAction)) {
			// Apply the expanded playlist to the activity.
			boolean servicePlaying = ((activity.audioService != null) &&
				((activity.audioService.getPlaylist() == null) ||
				 (activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))));
			// Same steps as for a load, but nothing is saved here: expandPlaylist already asked
			// the manager to save after expanding. The playback controls are not refreshed either.
			RepeatMode newRepeatMode = activity.getRepeatMode();
			PlayOrder newPlayOrder = activity.getPlayOrder();
			Playlist newPlaylist = Audio145969_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(newRepeatMode);
				activity.playlist.setPlayOrder(newPlayOrder);
				activity.applyPlaylist(activity.playlist);
				activity.restoreListState(activity.getListView());
				activity.applyPlayModes();
				if (servicePlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// This runs even when no playlist came back, so the spinner never stays up after an
			// expansion.
			activity.hideRefreshProgress();
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145969.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(intentAction)) {
			// Nothing to do once the playlist is saved.
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145969.PlaylistManager.broadcast.ERROR".equals(intentAction)) {
			String statusName = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// valueOf throws for a status name that is not a PlaylistStatus constant.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
				case ERROR_EXPANDING:
					// Only an expansion failure ends the spinner; other error statuses are ignored
					// here.
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
