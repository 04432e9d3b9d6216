/*
 * Applies the playlist manager service's results to the activity. After LOADED or EXPANDED it
 * takes the manager's current playlist, reapplies the repeat and shuffle modes stored for the
 * activity, hands the list to the audio service, rebinds the list adapter and refreshes the mode
 * indicators. LOADED also saves the list again and refreshes the seek bar. NOT_LOADED starts an
 * expansion instead, and an ERROR_EXPANDING status hides the refresh spinner.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145991$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio145991 activity;
	public Audio145991$PlaylistManagerReceiver(Audio145991 a) {
		activity = a;
	}
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CYNEREN.MAYADALHINAWI.Audio145991.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so it compares the service's list
			// with the old one: no service gives false, a service holding no playlist gives true.
			boolean matchingPlaylist = ((activity.audioService == null) ? false
					: ((activity.audioService.getPlaylist() == null) ? true
							: (activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))));
			// Modes are read from preferences and written onto the loaded list, so the user's
			// current choice overrides whatever modes it carried.
			RepeatMode repeat = activity.getRepeatMode();
			PlayOrder shuffle = activity.getShuffleMode();
			Playlist loadedPlaylist = Audio145991_PlaylistManager
					.getCurrentPlaylist();
			// With no current playlist in the manager the activity keeps what it had.
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setPlayOrder(shuffle);
				activity.transferPlaylist(activity.playlist);
				activity.bindListAdapter(activity.getListView());
				activity.updateModeIndicators();
				// The list is saved back with the reapplied modes.
				activity.savePlaylist();
				if (matchingPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateSeekBar();
				if (activity.audioService != null) {
					// A paused service on this playlist makes the elapsed time blink again, since
					// the new list and views would not show it otherwise.
					if ((activity.isPlayingThisPlaylist())
							&& (activity.audioService.getState() == PlayerState.Paused)) {
						if (activity.progressIndicator != null) {
							activity.progressIndicator.startBlinking();
						}
					}
				}
			}
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145991.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// When nothing could be loaded, the playlist is rebuilt by expanding it from the
			// resource arrays.
			activity.expandPlaylist();
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145991.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean matchingPlaylist = ((activity.audioService == null) ? false
					: ((activity.audioService.getPlaylist() == null) ? true
							: (activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))));
			RepeatMode repeat = activity.getRepeatMode();
			PlayOrder shuffle = activity.getShuffleMode();
			Playlist expandedPlaylist = Audio145991_PlaylistManager
					.getCurrentPlaylist();
			if (expandedPlaylist != null) {
				activity.playlist = expandedPlaylist;
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setPlayOrder(shuffle);
				activity.transferPlaylist(activity.playlist);
				activity.bindListAdapter(activity.getListView());
				activity.updateModeIndicators();
				if (matchingPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// The spinner is hidden even when the manager returned no playlist.
			activity.hideRefreshProgress();
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145991.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent
					.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");
			if (status != null) {
				PlaylistStatus playlistStatus = PlaylistStatus
						.valueOf(status);
				// Only ERROR_EXPANDING has an effect; other statuses are ignored, and a missing
				// status skips valueOf.
				switch (playlistStatus) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				}
			}
		}
	}
}
