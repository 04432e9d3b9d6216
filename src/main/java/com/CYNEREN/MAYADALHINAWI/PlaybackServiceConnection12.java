package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Android calls this on the main thread. The cast to ServiceBinder works only for a service
 * running in the same process.
 */
final class PlaybackServiceConnection12 implements ServiceConnection {
    final Audio145955 activity;

    PlaybackServiceConnection12(Audio145955 audio145955) {
        this.activity = audio145955;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.activity.serviceBound = true;
        this.activity.refreshSeekBar();
        Audio145955.access$4000();
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            Audio145955.access$6800(this.activity);
        }
        if (!(this.activity.playlist == null || this.activity.audioService == null)) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // An empty service takes this activity's playlist. A matching service playlist is
            // adopted instead, so the activity, service and adapter share one instance. A
            // different non-empty playlist stays in the service, and prepare and configure are
            // skipped.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.prepare();
                this.activity.audioService.configure(Audio145955.access$4800());
            } else if (this.activity.playlist.matches(servicePlaylist)) {
                this.activity.playlist = servicePlaylist;
                this.activity.audioService.prepare();
                this.activity.audioService.configure(Audio145955.access$4800());
                Audio145955.access$4800();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            Audio145955.access$4800();
            if (this.activity.needsListRefresh) {
                Audio145955.access$7600(this.activity);
                Audio145955.access$7700(this.activity);
            }
        }
        // Runs whether or not a playlist is loaded.
        Audio145955.access$7100(this.activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag changes here. audioService still refers to the last service.
        this.activity.serviceBound = false;
    }
}
