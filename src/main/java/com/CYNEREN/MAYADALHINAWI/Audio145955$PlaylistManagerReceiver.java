/*
 * Applies the playlist manager's broadcasts to the activity. A loaded or expanded playlist
 * replaces the activity's list, takes the stored repeat mode and play order, is linked to the
 * service's playlist and is shown. A loaded one is also written back to its file, and an expansion
 * ends the refresh spinner. A failed load starts an expansion, and an ERROR broadcast with an
 * ERROR_EXPANDING status ends the spinner.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145955$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio145955 activity;

	public Audio145955$PlaylistManagerReceiver(Audio145955 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Stays true only when the service exists and plays no playlist or this one; only then is
		// the new list also pushed to the service.
		boolean updateService = true;
		String action = intent.getAction();
		if ("com.CYNEREN.MAYADALHINAWI.Audio145955.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			if (activity.audioService == null
					|| activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
				updateService = false;
			// The modes are read from preferences before the new list is installed, so the loaded
			// list takes the stored choices rather than the ones it was saved with.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			Playlist playlist = Audio145955_PlaylistManager.getPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				Audio145955.syncServicePlaylist(activity, activity.playlist);
				Audio145955.refreshList(activity, activity.getListView());
				Audio145955.updateIndicators(activity);
				activity.savePlaylistFile();
				if (updateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				Audio145955 audio = activity;
				Audio145955.isSeekBarRefreshEnabled();
				activity.refreshSeekBar();
				Audio145955 audioAfterRefresh = activity;
				Audio145955.isPositionLoggingEnabled();
				// After a load, a paused service that plays this list restarts the blinking time
				// indicator.
				if (activity.audioService != null && activity.isPlayingThisPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused)
					Audio145955.startProgressIndicator(activity);
				Audio145955 audioAfterPause = activity;
				Audio145955.isCacheTrackingEnabled();
			}
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145955.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			activity.expandPlaylist();
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145955.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			if (activity.audioService == null
					|| activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
				updateService = false;
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			Playlist playlist = Audio145955_PlaylistManager.getPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				Audio145955.syncServicePlaylist(activity, activity.playlist);
				Audio145955.refreshList(activity, activity.getListView());
				Audio145955.updateIndicators(activity);
				if (updateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				Audio145955 audio = activity;
				Audio145955.isCacheTrackingEnabled();
			}
			// The spinner ends even when the manager holds no playlist.
			activity.hideExpandingProgress();
		} else if (!"com.CYNEREN.MAYADALHINAWI.Audio145955.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)
				&& "com.CYNEREN.MAYADALHINAWI.Audio145955.PlaylistManager.broadcast.ERROR"
						.equals(action)) {
			String statusString = intent
					.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// valueOf throws on a status name that PlaylistStatus lacks.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideExpandingProgress();
					break;
				default:
					break;
				}
			}
		}
	}

}
