/*
 * Applies the playlist manager's results to the activity. On a loaded or expanded playlist it
 * takes the manager's static playlist, reapplies the shuffle and repeat modes stored in
 * preferences, and matches the service's current track. It then rebinds the list and, if the
 * service held no playlist or the old one, hands the new one to the service. A playlist that could
 * not be loaded is expanded from resources instead, and an expand error clears the refresh
 * spinner.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145995$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio145995 activity;
	
	public Audio145995$PlaylistManagerReceiver(final Audio145995 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		final String action = intent.getAction();
		
		if ("com.CYNEREN.MAYADALHINAWI.Audio145995.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// This is computed before activity.playlist is replaced, so the service is compared
			// against the playlist it was showing. A service with no playlist counts as a match.
			final boolean servicePlaylistMatch = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// The modes come from shared preferences, so whatever modes the loaded file held are
			// overwritten by the user's last choice.
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlayOrder playOrder = activity.getShuffleMode();
			
			final Playlist savedPlaylist = Audio145995_PlaylistManager.getPlaylist();
			if (savedPlaylist != null)
			{
				activity.playlist = savedPlaylist;
				
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				
				Audio145995.syncServicePlaylist(activity, activity.playlist);
				
				Audio145995.refreshList(activity, activity.getListView());
				Audio145995.refreshModeIndicators(activity);
				
				// Only the loaded path saves again. The expanded path needs no save because
				// expandPlaylist asks the manager to save after expanding.
				activity.savePlaylist();
				
				if (servicePlaylistMatch)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			
				Audio145995.isSeekBarSyncEnabled();
				activity.updateSeekBar();
				Audio145995.isPositionLoggingEnabled();
				
				// A session restored while the service is paused on this playlist gets the
				// blinking time, the same as a Paused state broadcast would give.
				if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused)
				{
					if (activity.progressIndicator != null)
					{
						activity.progressIndicator.startBlinking();
					}
				}
				
				Audio145995.isCacheUiEnabled();
			}
		}
		else if ("com.CYNEREN.MAYADALHINAWI.Audio145995.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// With nothing loaded, the playlist is rebuilt from the track resources through
			// expandPlaylist, which also shows the refresh spinner.
			activity.expandPlaylist();
		}
		else if ("com.CYNEREN.MAYADALHINAWI.Audio145995.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			final boolean servicePlaylistMatch = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlayOrder playOrder = activity.getShuffleMode();
			
			final Playlist savedPlaylist = Audio145995_PlaylistManager.getPlaylist();
			if (savedPlaylist != null)
			{
				activity.playlist = savedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				
				Audio145995.syncServicePlaylist(activity, activity.playlist);
				
				Audio145995.refreshList(activity, activity.getListView());
				Audio145995.refreshModeIndicators(activity);
				
				if (servicePlaylistMatch)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				
				Audio145995.isCacheUiEnabled();
			}
			
			// The spinner is hidden even when the manager had no playlist, so the spinner that
			// expandPlaylist started does not stay on after this broadcast.
			activity.hideRefreshProgress();
		}
		else if (!"com.CYNEREN.MAYADALHINAWI.Audio145995.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.CYNEREN.MAYADALHINAWI.Audio145995.PlaylistManager.broadcast.ERROR".equals(action))
		{
			final String statusName = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");
			if (statusName != null)
			{
				// valueOf throws on a status name that is not a PlaylistStatus constant. Only
				// ERROR_EXPANDING has an effect, and other statuses leave the UI unchanged.
				final PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				
				switch (status)
				{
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
