/*
 * Connects the owner activity to the playback service once bound: it stores the service, sets the
 * bound flag, refreshes the seek bar, and starts the progress indicator blinking if playback is
 * paused. It then reconciles the owner's and the service's playlists and builds the list if one is
 * pending. Disconnection only clears the bound flag.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection5
implements ServiceConnection {
    final Audio145911 owner;

    PlaybackServiceConnection5(Audio145911 audio145911) {
        this.owner = audio145911;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder serviceBinder) {
        this.owner.audioService = (AudioService)((ServiceBinder)serviceBinder).getService();
        this.owner.serviceBoundFlag = true;
        this.owner.updateSeekBar();
        Audio145911.class.getSimpleName();
        if (this.owner.audioService.getState() == PlayerState.Paused) {
            this.owner.progressIndicator.startBlinking();
        }
        // The service was just stored, so only a missing owner playlist skips this block.
        if (this.owner.playlist != null && this.owner.audioService != null) {
            Playlist playlist = this.owner.audioService.getPlaylist();
            // A service with no playlist or an empty one takes the owner's; a service already
            // holding the same playlist keeps its own object, which the owner and its adapter then
            // adopt. A different non-empty playlist leaves both sides unchanged.
            if (playlist == null || playlist.size() == 0) {
                this.owner.audioService.setPlaylist(this.owner.playlist);
                this.owner.audioService.refresh();
                this.owner.audioService.setClientName(Audio145911.class.getName());
            } else if (this.owner.playlist.isSamePlaylist(playlist)) {
                this.owner.playlist = playlist;
                this.owner.audioService.refresh();
                this.owner.audioService.setClientName(Audio145911.class.getName());
                Audio145911.class.getName();
                PlaylistAdapter adapter = (PlaylistAdapter)this.owner.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            Audio145911.class.getName();
            // A pending needsRefresh sets up the list, and its autoplay, only once the service is
            // bound.
            if (this.owner.needsRefresh) {
                this.owner.setupList(this.owner.getListView());
            }
        }
        this.owner.updateSeekBar();
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        this.owner.serviceBoundFlag = false;
    }
}
