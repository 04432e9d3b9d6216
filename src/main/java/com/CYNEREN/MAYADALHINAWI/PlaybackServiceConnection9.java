package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection9 implements ServiceConnection {


    PlaybackServiceConnection9(Audio145951 audio145951) {
        audio = audio145951;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder serviceBinder) {
        // Assumes the binder is a ServiceBinder that wraps an AudioService. Any other binder
        // throws ClassCastException.
        audio.audioService = (AudioService)((ServiceBinder)serviceBinder).getService();
        audio.isBound = true;
        audio.refreshControls();
        Audio145951 owner = audio;
        String tag = Audio145951.access$4000();
        if (audio.audioService.getState() == PlayerState.Paused) {
            Audio145951.access$6800(audio);
        }
        if (audio.playlist != null && audio.audioService != null) {
            Playlist playlist = audio.audioService.getPlaylist();
            Audio145951 audio145951;
            // A non-empty matching service playlist replaces the local instance, so both sides
            // share it. A non-empty playlist that does not match leaves both untouched.
            if (playlist != null && playlist.size() != 0) {
                if (audio.playlist.matches(playlist)) {
                    audio.playlist = playlist;
                    audio.audioService.refresh();
                    AudioService audioservice = audio.audioService;
                    audio145951 = audio;
                    audioservice.setClientName(Audio145951.access$4800());
                    audio145951 = audio;
                    String currentPlaylistName = Audio145951.access$4800();
                    PlaylistAdapter playlistAdapter =
                        (PlaylistAdapter)audio.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(playlist);
                    }
                }
            } else {
                // An empty or missing service playlist is replaced by the local one.
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                AudioService audioservice1 = audio.audioService;
                audio145951 = audio;
                audioservice1.setClientName(Audio145951.access$4800());
            }
            audio145951 = audio;
            String name1 = Audio145951.access$4800();
            // access$7600 and then access$7700 run only when needsSync is set, after the playlists
            // are settled.
            if (audio.needsSync) {
                Audio145951.access$7600(audio);
                Audio145951.access$7700(audio);
            }
        }
        Audio145951.access$7100(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // Only the flag is cleared, and audioService keeps its last reference.
        audio.isBound = false;
    }

    final Audio145951 audio;
}
