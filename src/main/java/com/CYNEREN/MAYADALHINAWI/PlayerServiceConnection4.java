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
        Audio145915.syncPlaybackState();
        if (this.audio.audioService.getState() == PlayerState.Paused) {
            Audio145915.resumeFromPause(this.audio);
        }
        if (!(this.audio.playlist == null || this.audio.audioService == null)) {
            Playlist servicePlaylist = this.audio.audioService.getPlaylist();
            // An empty service takes the activity's playlist and the saved position.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.commitPlaylist();
                this.audio.audioService.restorePosition(Audio145915.getSavedPosition());
            } else if (this.audio.playlist.isDifferent(servicePlaylist)) {
                // When the two differ, the service's playlist wins: it replaces the activity's,
                // and the adapter is pointed at it.
                this.audio.playlist = servicePlaylist;
                this.audio.audioService.commitPlaylist();
                this.audio.audioService.restorePosition(Audio145915.getSavedPosition());
                Audio145915.getSavedPosition();
                PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            Audio145915.getSavedPosition();
            // Selection and scroll are restored only when flagged.
            if (this.audio.needsSelectionRestore) {
                Audio145915.restoreSelection(this.audio);
                Audio145915.scrollToSavedPosition(this.audio);
            }
        }
        // Runs on every connect, even when there is no playlist.
        Audio145915.finishServiceSetup(this.audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.audio.serviceBound = false;
    }
}
