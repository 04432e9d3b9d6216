/*
 * Connects Audio145992 to the bound AudioService. On connect it stores the service, marks the
 * activity bound, updates the seek bar and the blinking indicator, and reconciles playlists so the
 * activity, its list adapter and the service share one instance where possible. On disconnect only
 * the bound flag is cleared.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio145992 to the playback service and settles which playlist the two share.
 */
final class PlaybackServiceConnection992 implements ServiceConnection
{
    final Audio145992 audio;

    PlaybackServiceConnection992(Audio145992 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        // Throws ClassCastException unless the binder is a ServiceBinder whose service is an
        // AudioService.
        audio.audioService = (AudioService)((ServiceBinder)binder).getService();
        audio.bound = true;
        audio.binding = false;
        audio.updateSeekBar();
        if (audio.audioService.getState() == PlayerState.Paused)
            audio.progressIndicator.startBlinking();
        if (audio.playlist != null && audio.audioService != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            // A non-empty service playlist that is the same playlist replaces the activity's own;
            // an empty or missing one is filled from the activity's.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // A non-empty service playlist that is a different playlist leaves the activity,
                // the adapter and the service unchanged.
                if (audio.playlist.isSamePlaylist(servicePlaylist)) {
                    audio.playlist = servicePlaylist;
                    audio.audioService.refresh();
                    audio.audioService.setClientName(Audio145992.class.getName());
                    PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(servicePlaylist);
                }
            }
            else {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setClientName(Audio145992.class.getName());
            }
            // Runs in both branches, after the playlists are settled.
            if (audio.needsInitialSeek)
                audio.refreshList(audio.getListView());
        }
        audio.updateSeekBar();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // audioService keeps its last reference, so only this flag marks the service as gone.
        audio.bound = false;
    }
}
