/*
 * Binds the activity to the audio service and aligns the two playlists. On connect it stores the
 * service, sets serviceBound, refreshes the seek bar and starts the pause indicator if the player
 * is paused. The activity's playlist goes to the service when the service has none or an empty
 * one. When both describe the same playlist, the service's copy replaces the activity's and the
 * adapter's, and otherwise neither side changes. Disconnecting only clears serviceBound, so
 * audioService keeps its last reference.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2 implements ServiceConnection {
    final Audio145989 activity;

    AudioServiceConnection2(Audio145989 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        Audio145989.class.getSimpleName();

        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.startPauseIndicator();
        }

        if (activity.playlist != null && activity.audioService != null) {
            Playlist svcPlaylist = activity.audioService.getPlaylist();
            if (svcPlaylist == null || svcPlaylist.size() == 0) {
                // Service has no playlist yet: hand ours over
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setClientName(Audio145989.class.getName());
            } else if (activity.playlist.isSamePlaylist(svcPlaylist)) {
                // Adopt the service's copy of the playlist
                activity.playlist = svcPlaylist;
                activity.audioService.refresh();
                activity.audioService.setClientName(Audio145989.class.getName());
                Audio145989.class.getName();
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(svcPlaylist);
                }
            }
            Audio145989.class.getName();

            // The list is rebuilt only when pendingSync is set, and only after the playlist choice
            // above, so it works on the final playlist.
            if (activity.pendingSync) {
                activity.updateList(activity.getListView());
            }
        }

        // Updated a second time so the seek bar reflects any playlist change made above.
        activity.updateSeekBar();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }
}
