package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the playback service and reconciles the two playlists.
 */
final class PlaybackServiceConnection14 implements ServiceConnection {

    final Audio145968 audio;

    PlaybackServiceConnection14(Audio145968 audio1) {
        audio = audio1;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname,
					 IBinder ibinder) {
	audio.audioService = (AudioService) ((ServiceBinder) ibinder)
			.getService();
	// The connected flag is set before updateControls so the controls see the service.
	audio.serviceConnected = true;
	audio.updateControls();
	Audio145968.access$4000();
	if (audio.audioService.getPlayerState() == PlayerState.Paused) {
	    Audio145968.access$6800(audio);
	}
	if (audio.playlist != null && audio.audioService != null) {
	    Playlist playlist = audio.audioService.getPlaylist();
	    // An empty or missing service playlist is replaced by the activity's own playlist.
	    if (playlist == null
		    || playlist.size() == 0) {
		audio.audioService.setPlaylist(audio.playlist);
		audio.audioService.refreshPlaylist();
		AudioService audioservice2 = audio.audioService;
		audioservice2.applyPlaybackMode(Audio145968.access$4800());
	    } else if (audio.playlist.isSameSource(playlist)) {
		audio.playlist = playlist;
		audio.audioService.refreshPlaylist();
		AudioService audioservice1 = audio.audioService;
		audioservice1.applyPlaybackMode(Audio145968.access$4800());
		Audio145968.access$4800();
		PlaylistAdapter playlistadapter = (PlaylistAdapter) audio
				.getListAdapter();
		if (playlistadapter != null) {
		    playlistadapter
			    .setPlaylist(playlist);
		}
	    }
	    Audio145968.access$4800();
	    // A pending reload runs only once both sides hold a playlist.
	    if (audio.needsReload) {
		Audio145968.access$7600(audio);
		Audio145968.access$7700(audio);
	    }
	}
	Audio145968.access$7100(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        audio.serviceConnected = false;
    }
}
