/*
 * Applies the playlist manager's broadcasts to the list activity. LOADED and EXPANDED both take
 * the manager's static current playlist, carry over the activity's stored repeat and shuffle
 * modes, sync the service's current track into it, rebind the adapter and refresh the indicators;
 * LOADED also saves the playlist, updates the seek bar and restarts blinking for a paused service.
 * NOT_LOADED hands over to expandPlaylist, and an ERROR carrying ERROR_EXPANDING only hides the
 * refresh spinner.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145918$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio145918 audio;
	 
	public Audio145918$PlaylistManagerReceiver(Audio145918 audio)
	{
		super();
		this.audio = audio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();
		
		if ("com.CYNEREN.MAYADALHINAWI.Audio145918.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Computed before audio.playlist is replaced, because isSamePlaylist compares against
			// the old playlist. It is true when the service has no playlist and false when there is
			// no service.
			boolean syncWithService = (audio.audioService != null) ? 
				((audio.audioService.getPlaylist() != null) ?
					audio.audioService.getPlaylist().isSamePlaylist(audio.playlist) : true) : false;
				
			// Read from preferences before the swap, so the user's current choices override
			// whatever modes the loaded playlist carried.
			RepeatMode existingRepeatMode = audio.getRepeatMode();
			PlayOrder existingPlaylistMode = audio.getPlaylistMode();
			
			final Playlist loadedPlaylist = Audio145918_PlaylistManager.getCurrentPlaylist();
			
			// A null playlist from the manager leaves the activity and service unchanged.
			if (loadedPlaylist != null)
			{
				audio.playlist = loadedPlaylist;
				
				audio.playlist.setRepeatMode(existingRepeatMode);
				audio.playlist.setPlayOrder(existingPlaylistMode);

				// Runs before the adapter update so the new playlist's current index already
				// matches the service's track when the rows draw.
				audio.syncServicePlaylist(audio.playlist);
				
				audio.updateListAdapter(audio.getListView());
				
				// get playlist shuffle/repeat mode to the indicator
				audio.updateShuffleIndicator(audio.getPlaylistMode());
				audio.updateRepeatIndicator(audio.getRepeatMode());
				
				audio.savePlaylist();
				
				// Hands the playlist to the service a second time only when the check made before
				// the swap found the service on the old playlist or with none.
				if (syncWithService)
				{
					audio.audioService.setPlaylist(audio.playlist);
					audio.audioService.refresh();
				}

				audio.updateSeekBar();
				
				if (audio.audioService != null &&
					audio.isPlayingPlaylist() &&
					audio.audioService.getState() == PlayerState.Paused)
				{
					if (audio.controlsHolder != null)
					{
						audio.controlsHolder.startBlinking();
					}
				}
			}
		}
		else if ("com.CYNEREN.MAYADALHINAWI.Audio145918.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// On NOT_LOADED the playlist is built from the resource arrays instead; expandPlaylist
			// sends EXPAND and shows the refresh spinner.
			audio.expandPlaylist();
		}
		else if ("com.CYNEREN.MAYADALHINAWI.Audio145918.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{	
			boolean syncWithService = (audio.audioService != null) ? 
				((audio.audioService.getPlaylist() != null) ?
					audio.audioService.getPlaylist().isSamePlaylist(audio.playlist) : true) : false;
			
			// take over the current repeat and shuffle modes
			RepeatMode existingRepeatMode = audio.getRepeatMode();
			PlayOrder existingPlaylistMode = audio.getPlaylistMode();
			
			final Playlist loadedPlaylist = Audio145918_PlaylistManager.getCurrentPlaylist();

			if (loadedPlaylist != null)
			{
				audio.playlist = loadedPlaylist;
				
				audio.playlist.setRepeatMode(existingRepeatMode);
				audio.playlist.setPlayOrder(existingPlaylistMode);
				
				audio.syncServicePlaylist(audio.playlist);
				
				audio.updateListAdapter(audio.getListView());
				
				// get playlist shuffle mode to the indicator
				audio.updateShuffleIndicator(audio.getPlaylistMode());

				// get repeat mode to indicator
				audio.updateRepeatIndicator(audio.getRepeatMode());
				
				if (syncWithService)
				{
					audio.audioService.setPlaylist(audio.playlist);
					audio.audioService.refresh();
				}
			}

			// Runs even when the manager returns no playlist, so the spinner shown by
			// expandPlaylist stops on every EXPANDED broadcast.
			audio.hideRefreshProgress();
		}
		else if ("com.CYNEREN.MAYADALHINAWI.Audio145918.PlaylistManager.broadcast.ERROR".equals(action))
		{
			final String statusExtra = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");

			if (statusExtra != null)
			{
				// valueOf throws IllegalArgumentException for a status name it does not know.
				final PlaylistStatus status = PlaylistStatus.valueOf(statusExtra);

				switch (status)
				{
					case ERROR_EXPANDING:
						audio.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}
