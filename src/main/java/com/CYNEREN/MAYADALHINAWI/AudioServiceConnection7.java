/*
 * Links Audio145939 to the bound AudioService and reconciles their playlists. When the service
 * connects, the activity stores it and marks it bound. If the service already holds a non-empty
 * playlist equal to the activity's, the activity adopts the service's instance. If the service's
 * playlist is null or empty, the activity's playlist is pushed into the service. On disconnect,
 * only the bound flag is cleared.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection7 implements ServiceConnection {
	
	final Audio145939 activity;
	
	AudioServiceConnection7(Audio145939 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		ServiceBinder binder = (ServiceBinder) service;
		
		// The service must be stored before updateSeekBar and the state check below, since both
		// read it.
		activity.audioService = (AudioService) binder.getService();
		
		activity.serviceBound = true;
		
		activity.updateSeekBar();
		
		Audio145939.class.getSimpleName();
		
		// Reconnecting while paused restarts the blinking time display.
		if (activity.audioService.getState() == PlayerState.Paused) {
			Audio145939.startBlinking(activity);
		}
		
		if (activity.playlist != null && activity.audioService != null)
		{
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			
			if (servicePlaylist != null && servicePlaylist.size() != 0)
			{
				// A non-empty service playlist that differs from the activity's is left alone, so
				// the service keeps playing its own list.
				if (activity.playlist.isSamePlaylist(servicePlaylist))
				{
					// The activity switches to the service's instance and the list adapter gets it
					// too, so both show the same item objects.
					activity.playlist = servicePlaylist;
					
					activity.audioService.refresh();
					activity.audioService.setClientName(Audio145939.class.getName());
					
					Audio145939.class.getName();
					
					PlaylistAdapter adapter = 
						(PlaylistAdapter) activity.getListAdapter();
					
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			}
			else
			{
				// An idle service is handed the activity's playlist, then refreshed and tagged
				// with this activity's class name.
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				activity.audioService.setClientName(Audio145939.class.getName());
			}
			
			Audio145939.class.getName();
			
			// While pendingSeek is set, showList runs once the playlists are settled.
			if (activity.pendingSeek)
			{
				Audio145939.showList(activity, activity.getListView());
			}
		}
		
		// The seek bar is refreshed a second time because the playlist may have changed since the
		// first call.
		activity.updateSeekBar();
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		activity.serviceBound = false;
	}
}
