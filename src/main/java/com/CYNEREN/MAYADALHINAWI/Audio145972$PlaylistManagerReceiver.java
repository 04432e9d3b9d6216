/*
 * Applies the playlist manager's results to the activity. LOADED and EXPANDED both take the
 * manager's current playlist and reapply the stored repeat mode and play order. They then hand the
 * playlist to the service and rebuild the list and mode indicators. LOADED also saves the playlist
 * and refreshes the seek bar. NOT_LOADED starts an expansion, which answers with EXPANDED or
 * ERROR, and either answer can hide the refresh spinner. SAVED is registered but changes nothing.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145972$PlaylistManagerReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		String s = intent.getAction();
		boolean flag = true;
		if ("com.CYNEREN.MAYADALHINAWI.Audio145972.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(s)) {
			// flag stays true only when a service is bound and has no playlist or the same one.
			// This also keeps the direct audioService calls below from running with a null
			// service.
			if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
				flag = false;
			// The modes are read before activity.playlist is replaced, because when preferences
			// are unavailable they fall back to the current playlist's modes.
			RepeatMode repeatmode = activity.getRepeatMode();
			PlayOrder playorder = activity.getPlaylistMode();
			Playlist loaded = Audio145972_PlaylistManager.getCurrentPlaylist();
			if (loaded != null) {
				activity.playlist = loaded;
				activity.playlist.setRepeatMode(repeatmode);
				activity.playlist.setPlayOrder(playorder);
				Audio145972.setPlaylistInService(activity, activity.playlist);
				Audio145972.refreshListAdapter(activity, activity.getListView());
				Audio145972.updateModeIndicators(activity);
				activity.savePlaylist();
				if (flag) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				Audio145972 audio = activity;
				Audio145972.playingFlag();
				activity.updateSeekBar();
				Audio145972 audio1 = activity;
				Audio145972.positionFlag();
				// updateSeekBar leaves the elapsed time steady, so a paused service needs the
				// blinking started again here.
				if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused)
					Audio145972.pauseProgressIndicator(activity);
				Audio145972 audio2 = activity;
				Audio145972.cacheFlag();
			}
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145972.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(s)) {
			activity.expandPlaylist();
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio145972.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(s)) {
			if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
				flag = false;
			RepeatMode repeatmode = activity.getRepeatMode();
			PlayOrder playorder = activity.getPlaylistMode();
			Playlist expanded = Audio145972_PlaylistManager.getCurrentPlaylist();
			if (expanded != null) {
				activity.playlist = expanded;
				activity.playlist.setRepeatMode(repeatmode);
				activity.playlist.setPlayOrder(playorder);
				Audio145972.setPlaylistInService(activity, activity.playlist);
				Audio145972.refreshListAdapter(activity, activity.getListView());
				Audio145972.updateModeIndicators(activity);
				if (flag) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				Audio145972 audio = activity;
				Audio145972.cacheFlag();
			}
			// Hidden even when no expanded playlist is available, so the spinner does not stay up
			// after the expansion ends.
			activity.hideRefreshProgress();
		} else if (!"com.CYNEREN.MAYADALHINAWI.Audio145972.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(s)
				&& "com.CYNEREN.MAYADALHINAWI.Audio145972.PlaylistManager.broadcast.ERROR".equals(s)) {
			String status = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");
			// Only ERROR_EXPANDING ends the spinner; other error statuses leave it running.
			// valueOf throws for a status name that is not a PlaylistStatus constant.
			if (status != null && PlaylistStatus.valueOf(status) == PlaylistStatus.ERROR_EXPANDING)
				activity.hideRefreshProgress();
		}
	}

	final Audio145972 activity;

	public Audio145972$PlaylistManagerReceiver(Audio145972 audio145972) {
		super();
		activity = audio145972;
	}
}
