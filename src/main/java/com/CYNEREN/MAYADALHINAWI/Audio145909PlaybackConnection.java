/*
 * Wires the Audio145909 screen to the playback service when it binds: stores the service, marks it
 * bound and updates the seek bar, and starts the progress indicator if the player is paused. When
 * the screen has a playlist, a matching service playlist replaces the screen's copy, and a service
 * with none or an empty one receives the screen's. A disconnect only clears the bound flag.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio145909PlaybackConnection implements ServiceConnection {
	final Audio145909 activity;

	Audio145909PlaybackConnection(Audio145909 activity) {
		this.activity = activity;
	}

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder)
    {
    	AudioService audioservice;
        activity.audioService = (AudioService)((ServiceBinder)iBinder).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        String tag = Audio145909.class.getSimpleName();
        if(activity.audioService.getState() == PlayerState.Paused)
        	activity.progressIndicator.startBlinking();
        if(activity.playlist != null && activity.audioService != null)
        {
            audioservice = activity.audioService;
            Playlist playlist = audioservice.getPlaylist();
            // If the service holds a non-empty copy of this playlist, the screen adopts it, refreshes
            // the service, names itself its client and updates the adapter.
            if(playlist != null && playlist.size() != 0)
            {
                // A non-empty service playlist that is a different list changes nothing on either
                // side.
                if(activity.playlist.isSamePlaylist(playlist))
                {
                    activity.playlist = playlist;
                    activity.audioService.refresh();
                    audioservice = activity.audioService;
                    audioservice.setClientName(Audio145909.class.getName());
                    String currentPlaylistName = Audio145909.class.getName();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)activity.getListAdapter();
                    if(playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else
            {
                // Here the service's playlist was null or empty.
                audioservice = activity.audioService;
                audioservice.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                audioservice = activity.audioService;
                audioservice.setClientName(Audio145909.class.getName());
            }
            String name1 = Audio145909.class.getName();
            // A pending refresh binds the list view again.
            if(activity.refreshNeeded)
            {
                activity.bindListView(activity.getListView());
            }
        }
		// Runs again so the seek bar is set against the playlists as they stand after the exchange
		// above.
		activity.updateSeekBar();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName)
    {
        // audioService keeps its old value, so null checks on it still pass after a disconnect.
        activity.serviceBound = false;
    }
}
