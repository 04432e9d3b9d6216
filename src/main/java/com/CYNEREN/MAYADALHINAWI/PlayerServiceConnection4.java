package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection4 implements ServiceConnection {
    final Audio145915 audio;

    PlayerServiceConnection4(Audio145915 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder; any other binder throws ClassCastException here.
        this.audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.audio.serviceBound = true;
        this.audio.updateSeekBar();
        String tag = Audio145915.class.getSimpleName();
        if (this.audio.audioService.getState() == PlayerState.Paused) {
            this.audio.startProgressBlink();
        }
        if (!(this.audio.playlist == null || this.audio.audioService == null)) {
            Playlist servicePlaylist = this.audio.audioService.getPlaylist();
            // An empty service takes the activity's playlist and names this screen its client.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refresh();
                this.audio.audioService.setClientName(Audio145915.class.getName());
            } else if (this.audio.playlist.isSamePlaylist(servicePlaylist)) {
                // When the service holds this same playlist, its instance wins: it replaces the
                // activity's, and the adapter is pointed at it.
                this.audio.playlist = servicePlaylist;
                this.audio.audioService.refresh();
                this.audio.audioService.setClientName(Audio145915.class.getName());
                String currentPlaylistName = Audio145915.class.getName();
                PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            String name1 = Audio145915.class.getName();
            // The list is set up again only when a selection restore is flagged.
            if (this.audio.needsSelectionRestore) {
                this.audio.bindListAdapter(this.audio.getListView());
            }
        }
        // Runs on every connect, even when there is no playlist.
        this.audio.updateSeekBar();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.audio.serviceBound = false;
    }
}
