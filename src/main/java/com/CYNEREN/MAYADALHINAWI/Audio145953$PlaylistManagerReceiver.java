/*
 * Applies the playlist manager service's results to the activity. A loaded or expanded playlist is
 * read from the manager's static current playlist, not from the broadcast, and becomes the
 * activity's playlist. It takes the repeat mode and play order saved in preferences, is synced
 * into the audio service, and the list and indicators are redrawn. A failed load falls back to
 * expanding the playlist from resources. An expansion error only hides the refresh spinner started
 * by expandPlaylist.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145953$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio145953 activity;
	
	public Audio145953$PlaylistManagerReceiver(Audio145953 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.CYNEREN.MAYADALHINAWI.Audio145953.PlaylistManager.broadcast.PLAYLIST_LOADED".equals (action))
		{
			// This is computed from the old playlist, before the field is replaced below. It is
			// true when a service is bound and has no playlist, or holds one that isSamePlaylist
			// matches to the activity's.
			boolean replaceNewPlaylist =
				(activity.audioService != null &&
						(activity.audioService.getPlaylist() == null ||
		                    activity.audioService.getPlaylist().isSamePlaylist (
		                    		activity.playlist)));
			// The modes come from preferences, so the loaded playlist gets the user's current
			// choices rather than whatever it was stored with.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			Playlist localPlaylist =
				Audio145953_PlaylistManager.getCurrentPlaylist();
			if (localPlaylist != null)
			{
				activity.playlist = localPlaylist;
				
				activity.playlist.setRepeatMode (repeatMode);
				activity.playlist.setPlayOrder (playOrder);
				
				// syncServicePlaylist keeps the service's current track selected in the new
				// playlist. It returns early, without setting anything, when the service holds
				// some other playlist.
				activity.syncServicePlaylist (activity.playlist);
			
				activity.updateListView (activity.getListView());
				activity.updateIndicators();
				
				// Save the new playlist.
				activity.savePlaylist();		
				
				if (replaceNewPlaylist)
				{
					activity.audioService.setPlaylist (activity.playlist);
					activity.audioService.refresh();
				}
				// Only the load path refreshes the seek bar and restores the pause indicator; the
				// expand path below does neither.
				activity.refreshSeekBar();
				
				// The blinking indicator is started again when the service is paused on this
				// playlist.
				if (activity.audioService != null &&
						activity.isPlayingPlaylist() &&
		        		activity.audioService.getState() ==
		        			PlayerState.Paused)
	        	{
					activity.showPausedIndicator();
	        	}
			}
		}
		else if ("com.CYNEREN.MAYADALHINAWI.Audio145953.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals
				(action))
		{
			// Expand the playlist.
			activity.expandPlaylist();
		}
		else if ("com.CYNEREN.MAYADALHINAWI.Audio145953.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals (action))
		{
			// Same test as in the load branch, taken before the playlist field changes.
			boolean replaceNewPlaylist =
				(activity.audioService != null &&
						(activity.audioService.getPlaylist() == null ||
		                    activity.audioService.getPlaylist().isSamePlaylist (
		                    		activity.playlist)));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			Playlist localPlaylist =
				Audio145953_PlaylistManager.getCurrentPlaylist();
			if (localPlaylist != null)
			{
				activity.playlist = localPlaylist;

				activity.playlist.setRepeatMode (repeatMode);
				activity.playlist.setPlayOrder (playOrder);
				
				activity.syncServicePlaylist (activity.playlist);

				activity.updateListView (activity.getListView());
				activity.updateIndicators();
				
				if (replaceNewPlaylist)
				{
					activity.audioService.setPlaylist (activity.playlist);
					activity.audioService.refresh();
				}
			}

			// The spinner is hidden whether or not a playlist came back.
			activity.hideRefreshProgress();
		}
		else if ("com.CYNEREN.MAYADALHINAWI.Audio145953.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
			// Nothing to do once the playlist is saved.
		}
		else if ("com.CYNEREN.MAYADALHINAWI.Audio145953.PlaylistManager.broadcast.ERROR".equals(action))
		{
			// A missing status extra is ignored. A name that is not a PlaylistStatus makes valueOf
			// throw.
			String statusName = 
					intent.getStringExtra (
							"com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");
			
			if (statusName != null)
			{
				PlaylistStatus status = 
						PlaylistStatus.valueOf(statusName);

				switch (status)
				{
					// Only an expansion error has a visible effect: the spinner from
					// expandPlaylist stops.
					case ERROR_EXPANDING:
					{			
						activity.hideRefreshProgress();
						break;
					}
					
					default:
					{
						break;
					}
				}
			}
		}
	}
}
