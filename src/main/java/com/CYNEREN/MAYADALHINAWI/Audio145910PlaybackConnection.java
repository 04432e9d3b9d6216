package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio145910PlaybackConnection implements ServiceConnection {
	final Audio145910 activity;

	Audio145910PlaybackConnection(Audio145910 activity) {
		this.activity = activity;
	}

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder)
    {
    	AudioService audioservice;
        activity.audioService = (AudioService)((ServiceBinder)iBinder).getService();
        // The service is marked bound before the UI reads from it.
        activity.serviceBound = true;
        activity.updateSeekBar();
        Audio145910.updatePlaybackUi();
        // On reconnect, a paused player shows the paused state.
        if(activity.audioService.getState() == PlayerState.Paused)
        	activity.showPausedState();
        if(activity.playlist != null && activity.audioService != null)
        {
            audioservice = activity.audioService;
            Playlist playlist = audioservice.getPlaylist();
            // If the service holds a different non-empty playlist, the screen adopts it, prepares,
            // restores the saved position and updates the adapter.
            if(playlist != null && playlist.size() != 0)
            {
                if(activity.playlist.isDifferent(playlist))
                {
                    activity.playlist = playlist;
                    activity.audioService.prepare();
                    audioservice = activity.audioService;
                    audioservice.setPosition(Audio145910.getSavedPosition());
                    Audio145910.getSavedPosition();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)activity.getListAdapter();
                    if(playlistadapter != null)
                        playlistadapter.updatePlaylist(playlist);
                }
            } else
            {
                // If the service has no playlist or an empty one, this screen's playlist is handed
                // to it instead.
                audioservice = activity.audioService;
                audioservice.setPlaylist(activity.playlist);
                activity.audioService.prepare();
                audioservice = activity.audioService;
                audioservice.setPosition(Audio145910.getSavedPosition());
            }
            Audio145910.getSavedPosition();
            // A pending refresh rebuilds and redraws the playlist view.
            if(activity.refreshNeeded)
            {
                activity.rebuildPlaylist();
                activity.refreshPlaylistView();
            }
        }
		activity.updateTrackDisplay();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName)
    {
        // Only the bound flag is cleared. The audioService reference is kept.
        activity.serviceBound = false;
    }
}
