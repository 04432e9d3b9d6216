/*
 * Attaches Audio145952 to the playback service once bound. It stores the service, marks it bound,
 * syncs the seek bar and the paused view, and then settles which playlist both sides use. Controls
 * update last, after any pending playback starts. On disconnect only the bound flag is cleared.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection10 implements ServiceConnection {
	final Audio145952 activity;
	PlaybackServiceConnection10(Audio145952 activity) {
		this.activity = activity;
	}

	public final void onServiceConnected(ComponentName name, IBinder service) {
		this.activity.audioService = (AudioService) ((ServiceBinder) service).getService();
		this.activity.isServiceBound = true;
		this.activity.updateSeekBar();
		Audio145952.class.getSimpleName();
		if (this.activity.audioService.getState() == PlayerState.Paused) {
			this.activity.showPausedState();
		}
		if (this.activity.playlist != null && this.activity.audioService != null) {
			Playlist servicePlaylist = this.activity.audioService.getPlaylist();
			// If the service already holds a non-empty playlist matching the activity's, the
			// activity and its adapter adopt the service's instance. A non-empty playlist that
			// does not match is left as it is.
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				if (this.activity.playlist.isSamePlaylist(servicePlaylist)) {
					this.activity.playlist = servicePlaylist;
					this.activity.audioService.refresh();
					AudioService audioService = this.activity.audioService;
					audioService.setClientName(Audio145952.class.getName());
					Audio145952.class.getName();
					PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			} else {
				// A missing or empty service playlist is replaced by the activity's own, and the
				// service is refreshed.
				this.activity.audioService.setPlaylist(this.activity.playlist);
				this.activity.audioService.refresh();
				AudioService audioService = this.activity.audioService;
				audioService.setClientName(Audio145952.class.getName());
			}
			Audio145952.class.getName();
			// Pending auto-play starts only after the playlists agree, and the flag is then
			// cleared so it runs once.
			if (this.activity.pendingAutoPlay) {
				this.activity.startPendingPlayback();
				this.activity.clearPendingAutoPlay();
			}
		}
		this.activity.updateControls();
	}

	public final void onServiceDisconnected(ComponentName className) {
		this.activity.isServiceBound = false;
	}
}
