/*
 * Connects the activity to the audio playback service and reconciles the two playlists. On connect
 * it stores the service, sets bound and refreshes the player UI; on disconnect it only clears
 * bound. If the service has no playlist, it is given the activity's list. If the service holds the
 * same playlist, the activity and its adapter take the service's copy. A different playlist is
 * left alone.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection22 implements ServiceConnection {

	final Audio145943 activity;
	
	AudioServiceConnection22(Audio145943 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		
		// The binder is cast to ServiceBinder, so this connection fits only a service whose binder
		// has that type; any other type throws ClassCastException here.
		activity.audioService = (AudioService) ((ServiceBinder)service).getService();
		activity.bound = true;
		activity.updatePlayerUi();
		
		Audio145943.class.getSimpleName();
		
		if (activity.audioService.getState() == PlayerState.Paused) {
			activity.startProgressIndicator();
		}
		
		if (activity.playlist != null && activity.audioService != null) {
			final Playlist serviceList = activity.audioService.getPlaylist();
			if (serviceList == null || serviceList.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				activity.audioService.setClientName(Audio145943.class.getName());
			} else {
				// If the service plays a different playlist, nothing is handed over and the
				// activity keeps its own list.
				if (activity.playlist.isSamePlaylist(serviceList)) {
					// When the lists match, the service's list replaces the activity's list and
					// the adapter's data, so both sides share it.
					activity.playlist = serviceList;
					activity.audioService.refresh();
					activity.audioService.setClientName(Audio145943.class.getName());
					Audio145943.class.getName();
					final PlaylistAdapter adapter = ((PlaylistAdapter)activity.getListAdapter());
					if (adapter != null) {
						adapter.setPlaylist(serviceList);
					}
				}
			}

			Audio145943.class.getName();
			
			// The list is set up again, its saved position restored.
			if (activity.initialSync) {
				activity.updateListView(activity.getListView());
			}				
		}
		
		// This runs a second time so the UI shows any playlist set or adopted above.
		activity.updatePlayerUi();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		activity.bound = false;
	}
}
