/*
 * Binds Audio145934 to the playback service. On connect it stores the service and updates the seek
 * bar, starts the progress blink if the player is paused, then settles which playlist both sides
 * use before rebuilding the list. On disconnect only serviceBound is cleared; audioService keeps
 * its last reference.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionAlt implements ServiceConnection {

    final Audio145934 activity;

    PlaybackServiceConnectionAlt(Audio145934 audio) {
        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        var serviceBinder = (ServiceBinder) binder;
        activity.audioService = (AudioService) serviceBinder.getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        Audio145934.class.getSimpleName();

        if (activity.audioService.getState() == com.CYNEREN.MAYADALHINAWI.PlayerState.Paused) {
            activity.startProgressBlink();
        }

        if (activity.playlist != null && activity.audioService != null) {
            var servicePlaylist = activity.audioService.getPlaylist();
            // A non-empty service playlist wins when isSamePlaylist agrees. The activity then
            // adopts it and the adapter shows it.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // Playlists that differ leave both sides untouched, so the service keeps playing
                // its own list.
                if (activity.playlist.isSamePlaylist(servicePlaylist)) {
                    activity.playlist = servicePlaylist;
                    activity.audioService.refresh();
                    activity.audioService.setClientName(Audio145934.class.getName());
                    Audio145934.class.getName();

                    var listAdapter = (PlaylistAdapter) activity.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                // An empty or missing service playlist is replaced by the activity's, then
                // refreshed and tagged with this class name as client.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setClientName(Audio145934.class.getName());
            }

            Audio145934.class.getName();

            // The list is set up again only after the playlist question is settled.
            if (activity.needsRefresh) {
                activity.updateListAdapter(activity.getListView());
            }
        }

        // updateSeekBar is called a second time here, after the playlist may have been adopted or
        // pushed.
        activity.updateSeekBar();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }
}
