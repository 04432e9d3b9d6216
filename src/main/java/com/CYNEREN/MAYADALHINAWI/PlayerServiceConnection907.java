package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio145907 to the playback service and settles which playlist the two share.
 */
final class PlayerServiceConnection907 implements ServiceConnection {

	final Audio145907 activity;

	PlayerServiceConnection907(Audio145907 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// The binder must be a ServiceBinder, or the cast throws.
		activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
		activity.serviceBound = true;
		activity.updateSeekBar();
		if (activity.audioService.getState() == PlayerState.Paused)
			activity.startProgressIndicator();
		if (activity.playlist != null) {
			final Playlist servicePlaylist = activity.audioService.getPlaylist();
			// A non-empty service playlist that isSamePlaylist accepts is adopted, so both sides
			// share it. An empty or absent one is replaced by the screen's own.
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				if (activity.playlist.isSamePlaylist(servicePlaylist)) {
					activity.playlist = servicePlaylist;
					activity.audioService.refresh();
					activity.audioService.setClientName(Audio145907.class.getName());
					final PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
					if (adapter != null)
						adapter.setPlaylist(servicePlaylist);
				}
			} else {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				activity.audioService.setClientName(Audio145907.class.getName());
			}
			// The list is set up again only when a refresh is pending, after the playlists are
			// settled.
			if (activity.listNeedsRefresh)
				activity.refreshList(activity.getListView());
		}
		activity.updateSeekBar();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; audioService keeps its last reference.
		activity.serviceBound = false;
	}
}
