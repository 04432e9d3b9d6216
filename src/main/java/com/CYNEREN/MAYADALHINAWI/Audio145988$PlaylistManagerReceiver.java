/*
 * Takes the playlist manager's answers for this screen. A loaded or expanded playlist is read from
 * the manager's static holder and given the repeat mode and play order from preferences. It is
 * then handed to the service and bound into the list. A NOT_LOADED answer starts an expansion from
 * resources, and the EXPANDED or ERROR_EXPANDING answer to that hides the progress spinner again.
 * Only PLAYLIST_LOADED writes the playlist back through savePlaylist.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145988$PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio145988 activity;

		public Audio145988$PlaylistManagerReceiver(Audio145988 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean updateService = true;
			String action = intent.getAction();
			if ("com.CYNEREN.MAYADALHINAWI.Audio145988.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// && binds tighter than ||, so updateService stays true only when the service is
				// bound and has no playlist or already has this one. An unbound service, or one
				// with a different playlist, turns it off.
				if (activity.audioService == null || activity.audioService.getPlaylist() != null
						&& !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
					updateService = false;
				}
				// The modes stored in preferences override whatever the loaded file carried, so
				// the indicators and the playlist agree.
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder playlistMode = activity.getPlaylistMode();
				Playlist loadedPlaylist = Audio145988_PlaylistManager.getPlaylist();
				if (loadedPlaylist != null) {
					activity.playlist = loadedPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(playlistMode);
					Audio145988.syncServicePlaylist(activity, activity.playlist);
					Audio145988.bindList(activity, activity.getListView());
					Audio145988.updateModeIndicators(activity);
					activity.savePlaylist();
					// syncServicePlaylist has already given the list to a bound service; this
					// second handover runs only in the case the check above allowed.
					if (updateService) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
					Audio145988.isRefreshOnPlayEnabled();
					activity.refreshSeekBar();
					Audio145988.isSeekBarWarningEnabled();
					// refresh play pause buttons
					if (activity.audioService != null && activity.isPlayingThisPlaylist()
							&& activity.audioService.getState() == PlayerState.Paused) {
						Audio145988.startTimeBlink(activity);
					}
					Audio145988.isCacheRefreshEnabled();
				}
			} else if ("com.CYNEREN.MAYADALHINAWI.Audio145988.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No usable saved copy was found, so the playlist is rebuilt from the resource
				// arrays; the answer comes back as PLAYLIST_EXPANDED or ERROR.
				activity.expandPlaylist();
			} else if ("com.CYNEREN.MAYADALHINAWI.Audio145988.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				if (activity.audioService == null || activity.audioService.getPlaylist() != null
						&& !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
					updateService = false;
				}
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder playlistMode = activity.getPlaylistMode();
				Playlist playlistRef = Audio145988_PlaylistManager.getPlaylist();
				if (playlistRef != null) {
					activity.playlist = playlistRef;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(playlistMode);
					Audio145988.syncServicePlaylist(activity, activity.playlist);
					Audio145988.bindList(activity, activity.getListView());
					Audio145988.updateModeIndicators(activity);
					if (updateService) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
					Audio145988.isCacheRefreshEnabled();
				}
				// Runs even when the holder had no playlist, so the spinner that expandPlaylist
				// started never stays up after the answer.
				activity.hideProgressAction();
			} else if ("com.CYNEREN.MAYADALHINAWI.Audio145988.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.CYNEREN.MAYADALHINAWI.Audio145988.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusString = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					// valueOf throws on an unknown status name. ERROR_EXPANDING is the only status
					// that changes anything: it hides the spinner.
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					switch (status) {
						case ERROR_EXPANDING:
							activity.hideProgressAction();
							break;
						default:
							break;
					}
				}
			}
		}
	}
