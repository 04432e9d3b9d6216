package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Class PlaybackServiceConnection2 handles playback service connect and
 * disconnect
 */
final class PlaybackServiceConnection2 implements ServiceConnection {

	/** The activity instance */
	final Audio146013 activity;

	/**
	 * Instantiates a new playback service connection
	 * 
	 * @param activity
	 *            the activity
	 */
	PlaybackServiceConnection2(Audio146013 activity) {
		this.activity = activity;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.content.ServiceConnection#onServiceConnected(android.content.
	 * ComponentName, android.os.IBinder)
	 */
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// The service is stored before serviceBound and refreshSeekBar, which may read it.
		activity.audioService = (AudioService) ((ServiceBinder) service)
				.getService();
		activity.serviceBound = true;
		activity.refreshSeekBar();
		Audio146013.class.getSimpleName();
		PlayerState state = activity.audioService.getState();
		// The time blinks here only for a paused service.
		if (state == PlayerState.Paused) {
			activity.loadingIndicator.startBlinking();
		}
		if (activity.playlist != null && activity.audioService != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			// A non-empty service playlist of the same list wins. The activity's own playlist goes to
			// the service only when the service has none or an empty one.
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				// adopt the playlist held by the service
				if (activity.playlist.isSamePlaylist(servicePlaylist)) {
					activity.playlist = servicePlaylist;
					activity.audioService.refresh();
					activity.audioService.setClientName(Audio146013.class
							.getName());
					Audio146013.class.getName();
					PlaylistAdapter listAdapter = (PlaylistAdapter) activity
							.getListAdapter();
					if (listAdapter != null) {
						// The adapter is pointed at the adopted playlist so the list shows what
						// the service plays.
						listAdapter.setPlaylist(servicePlaylist);
					}
				}
			} else {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				activity.audioService.setClientName(Audio146013.class
						.getName());
			}
			Audio146013.class.getName();
			// A pending refresh is handled only after the service and the activity share a
			// playlist.
			if (activity.pendingRefresh) {
				activity.bindListAdapter(activity.getListView());
			}
		}
		// Runs on every connect, even when no playlist exists.
		activity.refreshSeekBar();
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.content.ServiceConnection#onServiceDisconnected(android.content
	 * .ComponentName)
	 */
	@Override
	public void onServiceDisconnected(ComponentName className) {
		// Only the bound flag is cleared. The audioService field is left as it was.
		activity.serviceBound = false;
	}

}
