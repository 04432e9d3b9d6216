/*
 * Connects Audio145957 to the playback service. It stores the service, marks it bound, updates the
 * seek bar and starts the progress blink when paused. It then reconciles playlists and calls
 * restoreListState if needsSync is set. The seek bar is updated again at the end so that it
 * reflects the final playlist.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class QueueServiceConnection implements ServiceConnection {
    final Audio145957 activity;

    QueueServiceConnection(Audio145957 audio145957) {
        this.activity = audio145957;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.activity.serviceBound = true;
        this.activity.updateSeekBar();
        Audio145957.class.getSimpleName();
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            this.activity.startProgressBlink();
        }
        if (!(this.activity.playlist == null || this.activity.audioService == null)) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // An empty or missing service playlist is replaced by this activity's playlist. An
            // equal one is adopted, so the activity, the service and the adapter share one
            // instance. A different non-empty playlist stays in the service, and refresh and
            // setClientName are skipped.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                this.activity.audioService.setClientName(Audio145957.class.getName());
            } else if (this.activity.playlist.isSamePlaylist(servicePlaylist)) {
                this.activity.playlist = servicePlaylist;
                this.activity.audioService.refresh();
                this.activity.audioService.setClientName(Audio145957.class.getName());
                Audio145957.class.getName();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            Audio145957.class.getName();
            // This runs after the playlist may have been swapped, so restoreListState works on the
            // shared instance.
            if (this.activity.needsSync) {
                this.activity.restoreListState(this.activity.getListView());
            }
        }
        this.activity.updateSeekBar();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // audioService is not cleared, so later null checks on it still pass after a disconnect.
        this.activity.serviceBound = false;
    }
}
