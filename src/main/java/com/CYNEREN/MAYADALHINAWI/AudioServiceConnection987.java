/*
 * Connects Audio145987 to the shared AudioService: it stores the service, marks the screen
 * connected and chooses the playlist both use. An empty or absent service playlist is replaced by
 * the screen's own. A non-empty one is adopted only when isSamePlaylist agrees; otherwise each
 * side keeps its own list and refresh is skipped. The seek bar is refreshed before and after that
 * choice.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection987 implements ServiceConnection {

	final Audio145987 activity;
	
	AudioServiceConnection987(Audio145987 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		
		activity.audioService = (AudioService) ((ServiceBinder)service).getService();
		activity.serviceConnected = true;
		activity.refreshSeekBar();
		
		Audio145987.class.getSimpleName();
		
		if (activity.audioService.getState() == PlayerState.Paused) {
			// A service that is already paused on connect starts the time blink at once.
			Audio145987.startTimeBlink(activity);
		}
		
		if (activity.playlist != null && activity.audioService != null) {
			final Playlist serviceList = activity.audioService.getPlaylist();
			if (serviceList == null || serviceList.size() == 0) {
				// Refresh may restart a list that was saved while playing, and it broadcasts state
				// and title so the screens catch up.
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				activity.audioService.setClientName(Audio145987.class.getName());
			} else {
				if (activity.playlist.isSamePlaylist(serviceList)) {
					// When the lists are the same playlist, the service's list replaces the
					// activity's list and the adapter's data.
					activity.playlist = serviceList;
					activity.audioService.refresh();
					activity.audioService.setClientName(Audio145987.class.getName());
					Audio145987.class.getName();
					final PlaylistAdapter adapter = ((PlaylistAdapter)activity.getListAdapter());
					if (adapter != null) {
						adapter.setPlaylist(serviceList);
					}
				}
			}

			Audio145987.class.getName();
			
			// The list is set up again, its saved position restored, then the flag cleared.
			if (activity.needsPlaylistRefresh) {
				Audio145987.bindList(activity, activity.getListView());
				Audio145987.clearNeedsPlaylistRefresh(activity);
			}				
		}
		
		activity.refreshSeekBar();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag drops; the audioService field keeps its reference.
		activity.serviceConnected = false;
	}
}
