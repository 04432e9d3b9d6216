/*
 * Connects Audio145955 to the playback service. On connect it stores the service, marks it bound,
 * refreshes the seek bar and, if playback is paused, starts the progress indicator. It then
 * reconciles the activity's playlist with the service's and refreshes the list when
 * needsListRefresh is set. On disconnect only serviceBound is cleared; audioService keeps its
 * reference.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection12 implements ServiceConnection {
    final Audio145955 activity;

    PlaybackServiceConnection12(Audio145955 audio145955) {
        this.activity = audio145955;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder is assumed to be a ServiceBinder wrapping an AudioService.
        this.activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.activity.serviceBound = true;
        // This first refresh uses the playlist from before the reconcile step; the second refresh
        // at the end sees the result of it.
        this.activity.refreshSeekBar();
        Audio145955.class.getSimpleName();
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            Audio145955.startProgressIndicator(this.activity);
        }
        // audioService was already dereferenced by getState above, so in practice only a null
        // playlist skips this block.
        if (!(this.activity.playlist == null || this.activity.audioService == null)) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // An empty service takes this activity's playlist. A matching service playlist is
            // adopted instead, so the activity, service and adapter share one instance. A
            // different non-empty playlist stays in the service, and refresh and setClientName
            // are skipped.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                this.activity.audioService.setClientName(Audio145955.class.getName());
            } else if (this.activity.playlist.isSamePlaylist(servicePlaylist)) {
                this.activity.playlist = servicePlaylist;
                this.activity.audioService.refresh();
                this.activity.audioService.setClientName(Audio145955.class.getName());
                Audio145955.class.getName();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            Audio145955.class.getName();
            // This check follows the reconcile step, so the list refresh works on the instance the
            // activity ended up with.
            if (this.activity.needsListRefresh) {
                Audio145955.refreshList(this.activity, this.activity.getListView());
            }
        }
        this.activity.refreshSeekBar();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.serviceBound = false;
    }
}
