package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection8 implements ServiceConnection {

	final Audio145940 activity;
	
	AudioServiceConnection8(Audio145940 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		
		// Expects a ServiceBinder whose service is an AudioService; any other binder throws
		// ClassCastException.
		activity.audioService = (AudioService) ((ServiceBinder)service).getService();
		activity.serviceConnected = true;
		activity.refreshSeekBar();
		
		Audio145940.refreshPlaybackUi();
		
		if (activity.audioService.getState() == PlayerState.Paused) {
			Audio145940.resumePlayback(activity);
		}
		
		if (activity.playlist != null && activity.audioService != null) {
			final Playlist serviceList = activity.audioService.getPlaylist();
			// A missing or empty service playlist is seeded from the activity's list and prepared.
			if (serviceList == null || serviceList.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.prepare();
				activity.audioService.setCurrentIndex(Audio145940.syncState());
			} else {
				if (activity.playlist.differsFrom(serviceList)) {
					// When the lists differ, the service's list replaces the activity's list and
					// the adapter's data.
					activity.playlist = serviceList;
					activity.audioService.prepare();
					activity.audioService.setCurrentIndex(Audio145940.syncState());
					Audio145940.syncState();
					final PlaylistAdapter adapter = ((PlaylistAdapter)activity.getListAdapter());
					if (adapter != null) {
						adapter.setPlaylist(serviceList);
					}
				}
			}

			Audio145940.syncState();
			
			// The list is reloaded first, then its saved position restored.
			if (activity.needsPlaylistRefresh) {
				Audio145940.reloadPlaylistView(activity);
				Audio145940.restoreListPosition(activity);
			}				
		}
		
		Audio145940.refreshUi(activity);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; audioService keeps its last reference.
		activity.serviceConnected = false;
	}
}
