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
		
		// Expects a ServiceBinder whose service is an AudioService; any other binder throws
		// ClassCastException.
		activity.audioService = (AudioService) ((ServiceBinder)service).getService();
		activity.serviceConnected = true;
		activity.refreshSeekBar();
		
		Audio145943.refreshPlaybackUi();
		
		if (activity.audioService.getState() == PlayerState.Paused) {
			Audio145943.resumePlayback(activity);
		}
		
		if (activity.playlist != null && activity.audioService != null) {
			final Playlist serviceList = activity.audioService.getPlaylist();
			// A missing or empty service playlist is seeded from the activity's list and prepared.
			if (serviceList == null || serviceList.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.prepare();
				activity.audioService.setCurrentIndex(Audio145943.syncState());
			} else {
				if (activity.playlist.differsFrom(serviceList)) {
					// When the lists differ, the service's list replaces the activity's list and
					// the adapter's data.
					activity.playlist = serviceList;
					activity.audioService.prepare();
					activity.audioService.setCurrentIndex(Audio145943.syncState());
					Audio145943.syncState();
					final PlaylistAdapter adapter = ((PlaylistAdapter)activity.getListAdapter());
					if (adapter != null) {
						adapter.setPlaylist(serviceList);
					}
				}
			}

			Audio145943.syncState();
			
			// The list is reloaded first, then its saved position restored.
			if (activity.needsPlaylistRefresh) {
				Audio145943.reloadPlaylistView(activity);
				Audio145943.restoreListPosition(activity);
			}				
		}
		
		Audio145943.refreshUi(activity);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; audioService keeps its last reference.
		activity.serviceConnected = false;
	}
}
