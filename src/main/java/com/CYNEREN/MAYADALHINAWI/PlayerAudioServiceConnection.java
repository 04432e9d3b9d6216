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
        // Stores the bound service, then reconciles playlists: a differing non-empty service
        // playlist replaces the local one, and an empty or missing one receives the local
        // playlist.
        audio.audioService = (AudioService)((ServiceBinder)service).getService();
        audio.serviceBound = true;
        audio.refreshSeekBar();
        Audio146005.updateNowPlaying();
        // A service in the Paused state gets resumePlayback right after binding.
        if(audio.audioService.getState() == PlayerState.Paused) {
            audio.resumePlayback();
        }
        if(audio.playlist != null && audio.audioService != null) {
            Playlist playlist = audio.audioService.getPlaylist();
            if(playlist != null && playlist.size() != 0) {
                if(audio.playlist.differsFrom(playlist)) {
                    audio.playlist = playlist;
                    audio.audioService.prepare();
                    AudioService audioService = audio.audioService;
                    audioService.setCurrentIndex(Audio146005.getCurrentIndex());
                    Audio146005.getCurrentIndex();
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter)audio.getListAdapter();
                    if(playlistAdapter != null) {
                        playlistAdapter.updatePlaylist(playlist);
                    }
                }
            } else {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.prepare();
                AudioService audioService = audio.audioService;
                audioService.setCurrentIndex(Audio146005.getCurrentIndex());
            }
            Audio146005.getCurrentIndex();
            // needsReload requests a sync and reload once the service is known.
            if(audio.needsReload) {
                audio.syncPlaylist();
                audio.reloadPlaylist();
            }
        }

        // Runs in every case, including when there is no local playlist; the activity is passed in
        // explicitly.
        Audio146005.refreshPlayerState(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.serviceBound = false;
    }
}
