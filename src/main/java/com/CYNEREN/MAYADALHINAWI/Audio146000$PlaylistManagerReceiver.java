/*
 * Applies the playlist manager's results to the activity. A loaded or expanded playlist replaces
 * the activity's own list, takes the stored repeat and order settings, is matched to the service's
 * current track and player state, and redraws the rows and indicators. A failed load starts an
 * expansion instead, and an expansion error only clears the refresh spinner. Whether to push the
 * new list to the audio service is decided before the old playlist is replaced, because that test
 * uses the old one.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146000$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio146000 activity;

	public Audio146000$PlaylistManagerReceiver(Audio146000 audio) {
		activity = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CYNEREN.MAYADALHINAWI.Audio146000.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Uses the old playlist: the service gets the new list only if it has no playlist or
			// already holds this one, so playback of an unrelated list is left alone.
			boolean sync = ((activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || (activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))));
			// Both modes come from shared preferences, so the user's last choice overrides
			// whatever the loaded file held.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getPlaylistMode();
			Playlist pl = Audio146000_PlaylistManager.getCurrentPlaylist();
			if (pl != null) {
				activity.playlist = pl;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				syncPlaylist(activity, activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// Writes the list back with the current modes applied. The expanded branch below
				// skips this step because expandPlaylist already passes SAVE_AFTER_EXPANDING to
				// the manager.
				activity.savePlaylist();
				if (sync) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateSeekBar();
				// After a reload, the ticker blinks again if the service is paused on this list,
				// without waiting for a state broadcast.
				if ((activity.audioService != null) && (activity.isPlayingPlaylist())) {
					if (activity.audioService.getState() == PlayerState.Paused) {
						if (activity.progressTicker != null) {
							activity.progressTicker.startBlinking();
						}
					}
				}
			}
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio146000.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved list was usable, so the tracks are rebuilt from the resource arrays.
			activity.expandPlaylist();
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio146000.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean sync = ((activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || (activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getPlaylistMode();
			Playlist pl = Audio146000_PlaylistManager.getCurrentPlaylist();
			if (pl != null) {
				activity.playlist = pl;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				syncPlaylist(activity, activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				if (sync) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Runs even when no playlist came back, so the spinner comes down after every
			// expansion result.
			activity.hideRefreshProgress();
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio146000.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.CYNEREN.MAYADALHINAWI.Audio146000.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// valueOf throws on an unknown status name. Only ERROR_EXPANDING needs the spinner
				// cleared.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
				}
			}
		}
	}

	/**
	 * Copies the service's current track and player state onto a freshly loaded list, then hands
	 * that list to the service. It returns early, leaving the service untouched, when the
	 * service's list differs in content and is a different playlist altogether. Otherwise the
	 * current index comes from the service's list while its entry there still matches the playing
	 * item. If it doesn't, the item is searched for in the new list, first by item and then by
	 * URI. For example, a track that moved from index 3 to 5 is found at 5.
	 */
	private static void syncPlaylist(Audio146000 audio, Playlist ourPlaylist) {
		if ((audio.audioService != null) && (ourPlaylist != null)) {
			Playlist servicePlaylist = audio.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				if (!servicePlaylist.isEqualTo(audio.playlist)) {
					if (!servicePlaylist.isSamePlaylist(ourPlaylist)) {
						return;
					}
					int currentTrack = servicePlaylist.getCurrentIndex();
					if ((currentTrack == -1) || (!AudioItem.isSame(servicePlaylist.getItem(currentTrack), audio.audioService.getCurrentItem()))) {
						AudioItem currentItem = audio.audioService.getCurrentItem();
						if (currentItem != null) {
							currentTrack = ourPlaylist.indexOf(currentItem);
							if (currentTrack == -1) {
								currentTrack = ourPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							currentTrack = -1;
						}
					}
					// A -1 or out-of-range index leaves the new list's own current index as it
					// was.
					if (ourPlaylist.isValidIndex(currentTrack)) {
						ourPlaylist.setCurrentIndex(currentTrack);
					}
				}
				PlayerState playerState = audio.audioService.getState();
				ourPlaylist.setPlayerState(playerState);
			}
			audio.audioService.setPlaylist(ourPlaylist);
			audio.audioService.refresh();
		}
	}
}
