/*
 * Binding callback for the playback service: connecting stores the service, marks it bound,
 * refreshes the seek bar, starts the time blink when paused, reconciles the activity's playlist
 * with the service's and runs a pending autoplay. Disconnecting only clears serviceBound.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection921 implements ServiceConnection {
	final Audio145921 activity;

	PlaybackServiceConnection921(Audio145921 audio145921) {
		this.activity = audio145921;
	}

	public final void onServiceConnected(final ComponentName className,
			final IBinder service) {
		activity.audioService = (AudioService) ((ServiceBinder) service)
				.getService();
		activity.serviceBound = true;
		activity.updateSeekBar();

		Audio145921.class.getSimpleName();
		if (activity.audioService.getState() == PlayerState.Paused) {
			Audio145921.startTimeBlink(activity);
		}

		if (activity.playlist != null && activity.audioService != null) {
			final Playlist p = activity.audioService.getPlaylist();

			// A non-empty service playlist is adopted only if it is the same playlist; a different
			// one is left alone, and an empty or null one is replaced by the activity's.
			if (p != null && p.size() != 0) {
				if (activity.playlist.isSamePlaylist(p)) {
					// Using the service's instance, also in the adapter, makes the list show the
					// objects the service updates.
					activity.playlist = p;
					activity.audioService.refresh();
					activity.audioService
							.setClientName(Audio145921.class.getName());
					Audio145921.class.getName();

					final PlaylistAdapter adapter = (PlaylistAdapter) activity
							.getListAdapter();

					if (adapter != null) {
						adapter.setPlaylist(p);
					}
				}
			} else {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				activity.audioService
						.setClientName(Audio145921.class.getName());
			}

			Audio145921.class.getName();

			// Autoplay waits for binding; the flag is cleared after the refresh so it runs once.
			if (activity.pendingAutoplay) {
				Audio145921.refreshList(activity, activity.getListView());
				Audio145921.clearPendingAutoplay(activity);
			}
		}

		// Refreshed again since the playlist may have changed after the first update.
		activity.updateSeekBar();
	}

	public final void onServiceDisconnected(final ComponentName className) {
		activity.serviceBound = false;
	}
}
