/*
 * Handles the playlist manager's broadcasts about loading, expanding, saving and errors for the
 * activity's stored playlist. A loaded or expanded playlist is not carried in the intent. It is
 * fetched from Audio145906_PlaylistManager.getCurrentPlaylist(), given the activity's stored
 * repeat and shuffle modes, shown through the list adapter, and passed to the service when the
 * service had no playlist or the same one. When a load finds no playlist, the receiver falls back
 * to expanding one from resources. The refresh spinner is hidden when expansion ends or fails with
 * ERROR_EXPANDING.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145906$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio145906 activity;

	public Audio145906$PlaylistManagerReceiver(Audio145906 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CYNEREN.MAYADALHINAWI.Audio145906.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// The loaded playlist is handed over by the manager, not in the intent.
			boolean current = activity.service != null
					&& (activity.service.getPlaylist() == null
							|| activity.service.getPlaylist().isSamePlaylist(activity.playlist));
			// The modes are read before the playlist is swapped and then written onto the new one,
			// so the stored preference overrides whatever modes the new playlist carried.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlayOrder();
			// A null result means the manager had no playlist to hand over, and then nothing
			// changes.
			Playlist playlist = Audio145906_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);

				activity.applyPlaylist(activity.playlist);

				// Update the list adapters, since the playlist has changed.
				activity.updateListAdapter(activity.getListView());

				activity.applyModes();

				// Save the new playlist to local storage.
				activity.savePlaylist();

				// current was computed against the playlist being replaced. The service therefore
				// switches only if it held nothing or held that old playlist.
				if (current) {
					activity.service.setPlaylist(activity.playlist);
					activity.service.refresh();
				}

				activity.updateSeekBar();

				// After the seek bar is rebuilt, a paused service on this playlist gets the
				// blinking elapsed time back.
				if (activity.service != null && activity.isPlayingThisPlaylist()
						&& activity.service.getState() == PlayerState.Paused) {
					activity.pauseProgress();
				}
			}
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145906.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With no stored playlist loaded, the activity builds one from its resource arrays
			// instead.
			activity.expandPlaylist();
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145906.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// This mirrors the loaded branch, but it neither saves nor rebuilds the seek bar,
			// because expandPlaylist already asks the manager to save after expanding.
			boolean current = activity.service != null
					&& (activity.service.getPlaylist() == null
							|| activity.service.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlayOrder();
			Playlist playlist = Audio145906_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);

				activity.applyPlaylist(activity.playlist);

				// Update the list adapters, since the playlist has changed.
				activity.updateListAdapter(activity.getListView());

				activity.applyModes();

				if (current) {
					activity.service.setPlaylist(activity.playlist);
					activity.service.refresh();
				}
			}
			// The spinner is hidden even when no playlist came back, so it does not stay on after
			// an expansion.
			activity.hideRefreshProgress();
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145906.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145906.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent
					.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// Only ERROR_EXPANDING has an effect here. valueOf throws for a status name that
				// PlaylistStatus does not have.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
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
