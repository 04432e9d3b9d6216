/*
 * Connects the Audio145980 screen to the playback service. On connect it stores the service, marks
 * it bound, updates the seek bar and starts the time blink if playback is paused. It then
 * reconciles playlists. If the service holds a non-empty playlist matching the screen's, the
 * screen adopts the service's object. If the service's playlist is null or empty, the screen's
 * playlist is pushed to it. Disconnect only clears the bound flag.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection9 implements ServiceConnection {
    final Audio145980 owner;

    AudioServiceConnection9(Audio145980 audio) {
        this.owner = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder is cast to ServiceBinder, so a binder of any other type throws
        // ClassCastException here.
        this.owner.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.owner.serviceBound = true;
        this.owner.updateSeekBar();
        Audio145980.class.getSimpleName();
        if (this.owner.audioService.getState() == PlayerState.Paused) {
            Audio145980.startTimeBlink(this.owner);
        }

        if (this.owner.playlist != null && this.owner.audioService != null) {
            Playlist servicePlaylist = this.owner.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // When the service's non-empty playlist does not match, neither playlist is
                // replaced and no client name is set.
                if (this.owner.playlist.isSamePlaylist(servicePlaylist)) {
                    this.owner.playlist = servicePlaylist;
                    this.owner.audioService.refresh();
                    AudioService service = this.owner.audioService;
                    service.setClientName(Audio145980.class.getName());
                    Audio145980.class.getName();
                    PlaylistAdapter adapter = (PlaylistAdapter) this.owner.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                this.owner.audioService.setPlaylist(this.owner.playlist);
                this.owner.audioService.refresh();
                AudioService service = this.owner.audioService;
                service.setClientName(Audio145980.class.getName());
            }

            Audio145980.class.getName();
            // A pending playlist load runs only after the service holds a playlist.
            if (this.owner.pendingPlaylistLoad) {
                Audio145980.showPlaylist(this.owner, this.owner.getListView());
            }
        }

        // This runs again after the playlist steps, so the seek bar reflects whatever playlist the
        // service now holds.
        this.owner.updateSeekBar();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.owner.serviceBound = false;
    }
}
