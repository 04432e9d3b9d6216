/*
 * Attaches Audio145968 to the playback service when it connects. It stores the service, refreshes
 * the controls, starts blinking if the service is paused, and reconciles the screen's playlist
 * with the service's. An empty service takes the screen's playlist. A matching playlist replaces
 * the screen's copy and is pushed into the list adapter. On disconnect, only serviceConnected is
 * cleared and audioService stays set.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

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
	audio.serviceConnected = true;
	audio.updateControls();
	String tag = Audio145968.class.getSimpleName();
	// A paused service starts the progress blink at once.
	if (audio.audioService.getState() == PlayerState.Paused) {
	    audio.progressUpdater.startBlinking();
	}
	if (audio.playlist != null && audio.audioService != null) {
	    Playlist playlist = audio.audioService.getPlaylist();
	    // A null or empty service playlist is replaced with the screen's. A different non-empty
	    // playlist is left untouched, and the screen keeps its own.
	    if (playlist == null
		    || playlist.size() == 0) {
		audio.audioService.setPlaylist(audio.playlist);
		audio.audioService.refresh();
		AudioService audioservice2 = audio.audioService;
		audioservice2.setClientName(Audio145968.class.getName());
	    } else if (audio.playlist.isSamePlaylist(playlist)) {
		audio.playlist = playlist;
		audio.audioService.refresh();
		AudioService audioservice1 = audio.audioService;
		audioservice1.setClientName(Audio145968.class.getName());
		String name = Audio145968.class.getName();
		PlaylistAdapter playlistadapter = (PlaylistAdapter) audio
				.getListAdapter();
		if (playlistadapter != null) {
		    playlistadapter
			    .setPlaylist(playlist);
		}
	    }
	    String name = Audio145968.class.getName();
	    // When needsReload is set, the list view state is restored after the playlists are
	    // settled.
	    if (audio.needsReload) {
		audio.restoreListState(audio.getListView());
	    }
	}
	// The controls are updated a second time because the screen's playlist may have changed since
	// the first update.
	audio.updateControls();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        audio.serviceConnected = false;
    }
}
