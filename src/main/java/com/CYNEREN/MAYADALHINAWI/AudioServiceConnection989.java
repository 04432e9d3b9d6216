package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio145989 to the playback service and settles which playlist the two share.
 */
final class AudioServiceConnection989 implements ServiceConnection {
    final Audio145989 activity;

    AudioServiceConnection989(Audio145989 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder; any other binder makes this cast throw.
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();

        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.startPauseIndicator();
        }

        if (activity.playlist != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by ours. A matching one is adopted, so
            // the list and playback share one instance; a different one is left alone.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setClientName(Audio145989.class.getName());
            } else if (activity.playlist.isSamePlaylist(servicePlaylist)) {
                activity.playlist = servicePlaylist;
                activity.audioService.refresh();
                activity.audioService.setClientName(Audio145989.class.getName());
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            // A pending list sync needs the service, so it runs once the playlists are settled.
            if (activity.pendingSync) {
                activity.updateList(activity.getListView());
            }
        }

        activity.updateSeekBar();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag drops; audioService keeps its last reference.
        activity.serviceBound = false;
    }
}
