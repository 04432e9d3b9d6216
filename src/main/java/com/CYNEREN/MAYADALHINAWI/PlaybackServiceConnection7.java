/*
 * Binds Audio145930 to the playback service. On connect it stores the service, updates the seek
 * bar, settles which playlist both sides use, and only then sets up the list again and calls
 * access$7100. On disconnect only serviceBound is cleared, so audioService keeps its last
 * reference.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection7 implements ServiceConnection {

    final Audio145930 activity;

    PlaybackServiceConnection7(Audio145930 audio) {
        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        var serviceBinder = (ServiceBinder) binder;
        activity.audioService = (AudioService) serviceBinder.getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        Audio145930.access$4000();

        if (activity.audioService.getState() == com.CYNEREN.MAYADALHINAWI.PlayerState.Paused) {
            Audio145930.access$6800(activity);
        }

        if (activity.playlist != null && activity.audioService != null) {
            var servicePlaylist = activity.audioService.getPlaylist();
            // A non-empty service playlist wins when isSamePlaylist agrees. The activity then
            // adopts it and the adapter shows it.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // When the playlists differ nothing is pushed or adopted, and the service keeps
                // its own list.
                if (activity.playlist.isSamePlaylist(servicePlaylist)) {
                    activity.playlist = servicePlaylist;
                    activity.audioService.refresh();
                    activity.audioService.setClientName(Audio145930.class.getName());
                    Audio145930.class.getName();

                    var listAdapter = (PlaylistAdapter) activity.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                // An empty or missing service playlist is replaced by the activity's one, then
                // refreshed and tagged with this class name as its client.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setClientName(Audio145930.class.getName());
            }

            Audio145930.class.getName();

            // The list is set up again only after the playlist question is settled.
            if (activity.needsRefresh) {
                Audio145930.access$3100(activity, activity.getListView());
            }
        }

        // Runs on every connect, whether or not the activity has a playlist.
        Audio145930.access$7100(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }
}
