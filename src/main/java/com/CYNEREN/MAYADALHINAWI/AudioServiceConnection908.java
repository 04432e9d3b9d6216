/*
 * On connect, the screen stores the service, updates its seek bar and settles the playlist. The
 * screen's playlist goes to the service when the service holds none or an empty one. A non-empty
 * one that isSamePlaylist rejects leaves the two on separate lists, and refresh is not called.
 * Nothing about playlists happens when the screen has no playlist.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio145908 to the playback service and settles which playlist the two share.
 */
final class AudioServiceConnection908 implements ServiceConnection {

    final Audio145908 activity;

    AudioServiceConnection908(Audio145908 audio) {
        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast relies on the binder being the ServiceBinder that AudioService.onBind returns.
        var serviceBinder = (ServiceBinder) binder;
        activity.audioService = (AudioService) serviceBinder.getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        Audio145908.class.getSimpleName();

        // A service that is already paused at bind time gets pauseTimeUpdater called at once.
        if (activity.audioService.getState() == com.CYNEREN.MAYADALHINAWI.PlayerState.Paused) {
            activity.pauseTimeUpdater();
        }

        if (activity.playlist != null && activity.audioService != null) {
            var servicePlaylist = activity.audioService.getPlaylist();
            // A non-empty service playlist wins when isSamePlaylist agrees. The activity then
            // adopts it and the adapter shows it.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                if (activity.playlist.isSamePlaylist(servicePlaylist)) {
                    activity.playlist = servicePlaylist;
                    activity.audioService.refresh();
                    activity.audioService.setClientName(Audio145908.class.getName());
                    Audio145908.class.getName();

                    var listAdapter = (PlaylistAdapter) activity.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                // Refresh may restart a list that was saved while playing when auto play is on,
                // then broadcasts the state and title.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setClientName(Audio145908.class.getName());
            }

            Audio145908.class.getName();

            // The list is refreshed only after the playlist question is settled.
            if (activity.scrollToCurrentTrack) {
                activity.refreshList(activity.getListView());
            }
        }

        // Runs again so that the bar reflects the playlist now in use.
        activity.updateSeekBar();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService still points at the service.
        activity.serviceBound = false;
    }
}
