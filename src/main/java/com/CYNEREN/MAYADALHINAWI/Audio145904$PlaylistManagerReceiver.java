package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles result messages received from the {@link Audio145904_PlaylistManager}
 * service:
 * PLAYLIST_LOADED - the loaded playlist replaces the activity's playlist and
 * the list view is updated.
 * PLAYLIST_NOT_LOADED - there is no saved playlist, so the playlist is
 * expanded again.
 * PLAYLIST_EXPANDED - the expanded playlist replaces the activity's playlist
 * and the refresh progress is turned off.
 * ERROR - if expanding failed, the refresh progress is turned off.
 * 
 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
 */
public class Audio145904$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio145904 activity;

	public Audio145904$PlaylistManagerReceiver(final Audio145904 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(final Context context, final Intent broadcast) {
		final String action = broadcast.getAction();
		boolean adjustList = false;

		// adjustList is computed from the old playlist before it is replaced. The service is set
		// to the new list only if it had no playlist or held this same playlist.
		if ("com.CYNEREN.MAYADALHINAWI.Audio145904.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Replace the playlist, keeping the repeat and shuffle modes.
			adjustList = activity.audioService != null && 
							(activity.audioService.getPlaylist() == null ||
							activity.audioService.getPlaylist().isSamePlaylist(
									activity.playlist));
			// The modes are read from the preferences before the swap, so the loaded playlist
			// keeps the user's current repeat and shuffle settings.
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlayOrder playOrder = activity.getPlaylistMode();
			// The loaded playlist comes from the manager's static field, not from the broadcast. A
			// null playlist leaves everything unchanged.
			final Playlist _playlist = Audio145904_PlaylistManager.getCurrentPlaylist();
			
			if (_playlist != null) {
				activity.playlist = _playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);

				Audio145904.syncServicePlaylist(activity, activity.playlist);
				Audio145904.refreshListAdapter(activity, activity.getListView());
				Audio145904.updateIndicators(activity);
				// The loaded playlist is saved again right after it is applied.
				activity.savePlaylistToFile();

				if (adjustList) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				Audio145904.updatesSeekBar();
				activity.updateSeekBar();
				Audio145904.logsPositionChanges();

				// A paused player keeps the time text blinking after the reload.
				if (activity.audioService != null && 
						activity.isPlayingThisPlaylist() && activity.
						audioService.getState() == PlayerState.Paused) {
					Audio145904.startTimeBlinking(activity);
				}
				Audio145904.tracksCacheChanges();
			}
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145904.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// reload the playlist, since there's no saved playlist to use
			activity.expandPlaylist();
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145904.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Replace the playlist, keeping the repeat and shuffle modes.
			adjustList = activity.audioService != null && 
								(activity.audioService.getPlaylist() == null ||
								activity.audioService.getPlaylist().isSamePlaylist(
										activity.playlist));
			// Same order as on load: modes are read before the swap, and adjustList reflects the
			// old playlist.
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlayOrder playOrder = activity.getPlaylistMode();
			final Playlist _playlist = Audio145904_PlaylistManager.getCurrentPlaylist();

			if (_playlist != null) {
				activity.playlist = _playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);

				Audio145904.syncServicePlaylist(activity, activity.playlist);
				Audio145904.refreshListAdapter(activity, activity.getListView());
				Audio145904.updateIndicators(activity);

				if (adjustList) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				Audio145904.tracksCacheChanges();
			}

			// The spinner stops even when the manager returned no playlist.
			activity.hideRefreshProgress();
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145904.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))  {
			// nothing to do once the playlist is saved
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145904.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String statusValue = broadcast.getStringExtra(
					"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");
			if (statusValue != null) {
				// The status extra must be a PlaylistStatus name. Only ERROR_EXPANDING changes the
				// screen, by stopping the spinner.
				final PlaylistStatus status = PlaylistStatus.valueOf(statusValue);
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
