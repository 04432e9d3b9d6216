/*
 * Reacts to the playlist manager's broadcasts for Audio145914. LOADED and EXPANDED both adopt the
 * manager's current playlist, reapply the stored repeat mode and play order, hand the list to the
 * playback service, and rebuild the rows and indicators. LOADED also saves the list again and
 * restores the seek bar and pause blink, while EXPANDED hides the refresh spinner. NOT_LOADED
 * falls back to expanding, and an ERROR carrying ERROR_EXPANDING hides the spinner.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145914$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio145914 activity;

	public Audio145914$PlaylistManagerReceiver(final Audio145914 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CYNEREN.MAYADALHINAWI.Audio145914.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// isPlaying is worked out before activity.playlist is replaced, so it compares the
			// service's list with the old one; a service with no playlist counts as playing this
			// one.
			boolean isPlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// The modes come from shared preferences, so they override whatever the loaded list
			// carried.
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlayOrder playOrder = activity.getPlaylistMode();
			final Playlist list = Audio145914_PlaylistManager.getCurrentPlaylist();
			if (list != null) {
				activity.playlist = list;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				activity.savePlaylist();
				// syncServicePlaylist returns early when the service holds a different playlist;
				// this step installs the new list whenever the service was on the old one or had
				// none.
				if (isPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateSeekBar();
				if (activity.audioService != null) {
					if (activity.isPlayingThisPlaylist()) {
						if (activity.audioService.getState() == PlayerState.Paused) {
							if (activity.loadingIndicator != null)
								activity.loadingIndicator.startBlinking();
						}
					}
				}
			}
		}
		else if ("com.CYNEREN.MAYADALHINAWI.Audio145914.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With no saved copy to load, the list is built again from resources and expanded
			// through the manager instead.
			activity.expandPlaylist();
		}
		else if ("com.CYNEREN.MAYADALHINAWI.Audio145914.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean isPlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlayOrder playOrder = activity.getPlaylistMode();
			final Playlist list = Audio145914_PlaylistManager.getCurrentPlaylist();
			if (list != null) {
				activity.playlist = list;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				if (isPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// The spinner is hidden even when getCurrentPlaylist returned null.
			activity.hideRefreshProgress();
		}
		else if ("com.CYNEREN.MAYADALHINAWI.Audio145914.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do
		}
		else if ("com.CYNEREN.MAYADALHINAWI.Audio145914.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String statusString = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// valueOf throws on an unknown status name; of all the statuses, only
				// ERROR_EXPANDING changes anything here.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
					case ERROR_EXPANDING: {
						activity.hideRefreshProgress();
						break;
					}
					default:
						break;
				}
			}
		}
	}
}
