package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerAudioServiceConnection implements ServiceConnection {
    final Audio146005 audio;

    PlayerAudioServiceConnection(Audio146005 param1) {
        audio = param1;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Stores the bound service, then reconciles playlists: a matching non-empty service
        // playlist replaces the local one, and an empty or missing one receives the local
        // playlist.
        audio.audioService = (AudioService)((ServiceBinder)service).getService();
        audio.serviceBound = true;
        audio.refreshSeekBar();
        Audio146005.class.getSimpleName();
        // A service in the Paused state starts the time display blinking right after binding.
        if(audio.audioService.getState() == PlayerState.Paused) {
            audio.refresher.startBlinking();
        }
        if(audio.playlist != null && audio.audioService != null) {
            Playlist playlist = audio.audioService.getPlaylist();
            if(playlist != null && playlist.size() != 0) {
                if(audio.playlist.isSamePlaylist(playlist)) {
                    audio.playlist = playlist;
                    audio.audioService.refresh();
                    AudioService audioService = audio.audioService;
                    audioService.setClientName(Audio146005.class.getName());
                    Audio146005.class.getName();
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter)audio.getListAdapter();
                    if(playlistAdapter != null) {
                        playlistAdapter.setPlaylist(playlist);
                    }
                }
            } else {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                AudioService audioService = audio.audioService;
                audioService.setClientName(Audio146005.class.getName());
            }
            Audio146005.class.getName();
            // needsReload requests the list set up again once the service is known.
            if(audio.needsReload) {
                audio.updateList(audio.getListView());
            }
        }

        // Runs in every case, including when there is no local playlist.
        audio.refreshSeekBar();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.serviceBound = false;
    }
}
