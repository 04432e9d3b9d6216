/*
 * Handles the playlist manager's broadcasts for one Audio146007. LOADED and EXPANDED swap in the
 * manager's playlist, carry over the current repeat and play order, redraw the list and
 * indicators, and pass the new playlist to the audio service when the service was using the old
 * one. LOADED also saves the playlist and resyncs the seek bar. NOT_LOADED falls back to an
 * expand, and an ERROR whose status is ERROR_EXPANDING hides the refresh spinner.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146007$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio146007 activity;

	public Audio146007$PlaylistManagerReceiver(Audio146007 audio146007) {
		super();
		activity = audio146007;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CYNEREN.MAYADALHINAWI.Audio146007.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This is computed before activity.playlist is replaced, because afterwards the
			// comparison would be against the new list. It is true when the service has no
			// playlist or holds the activity's old one.
			boolean mustUpdate = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSamePlaylist(
							activity.playlist));
			// The modes come from the stored preferences and are read before the swap, so the
			// loaded playlist follows the user's shuffle and repeat settings rather than whatever
			// it was saved with.
			RepeatMode oldRepeatMode = activity.getRepeatMode();
			PlayOrder oldPlaylistMode = activity.getPlaylistMode();
			Playlist tmp = Audio146007_PlaylistManager.getPlaylist();
			if (tmp != null) {
				activity.playlist = tmp;
				activity.playlist.setRepeatMode(oldRepeatMode);
				activity.playlist.setPlayOrder(oldPlaylistMode);
				Audio146007.updatePlaylist(activity, activity.playlist);
				Audio146007.refreshListAdapter(activity, activity.getListView());
				Audio146007.updateIndicators(activity);
				activity.savePlaylist();
				if (mustUpdate) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateSeekBar();
				if (activity.audioService != null && activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused)
					Audio146007.pauseProgressDisplay(activity);
			}
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio146007.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			activity.expandPlaylist();
		else if ("com.CYNEREN.MAYADALHINAWI.Audio146007.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean mustUpdate = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSamePlaylist(
							activity.playlist));
			RepeatMode oldRepeatMode = activity.getRepeatMode();
			PlayOrder oldPlaylistMode = activity.getPlaylistMode();
			Playlist tmp = Audio146007_PlaylistManager.getPlaylist();
			if (tmp != null) {
				activity.playlist = tmp;
				activity.playlist.setRepeatMode(oldRepeatMode);
				activity.playlist.setPlayOrder(oldPlaylistMode);
				Audio146007.updatePlaylist(activity, activity.playlist);
				Audio146007.refreshListAdapter(activity, activity.getListView());
				Audio146007.updateIndicators(activity);
				if (mustUpdate) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// The spinner is hidden even when the manager hands back no playlist, so an expand can
			// never leave it spinning.
			activity.hideRefreshProgress();
		} else if (!"com.CYNEREN.MAYADALHINAWI.Audio146007.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.CYNEREN.MAYADALHINAWI.Audio146007.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent
					.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");
			if (status != null) {
				// The STATUS extra must be the exact name of a PlaylistStatus constant.
				PlaylistStatus errorStatus = PlaylistStatus.valueOf(status);
				switch (errorStatus) {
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
