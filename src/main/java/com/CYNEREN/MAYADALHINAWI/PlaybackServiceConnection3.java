/*
 * Connects an Audio146014 screen to its AudioService and aligns their playlists. Connecting stores
 * the service, sets serviceBound, updates the seek bar, and stops the progress indicator if the
 * service is paused. A different non-empty service playlist is left as it is, and the seek bar is
 * updated again at the end. Disconnecting only clears serviceBound.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection3 implements ServiceConnection {
    final Audio146014 screen;

    PlaybackServiceConnection3(Audio146014 screen) {
        this.screen = screen;
    }

    public final void onServiceConnected(ComponentName className, IBinder serviceBinder) {
        // The binder must be a ServiceBinder whose service is an AudioService; otherwise a cast
        // throws.
        ServiceBinder binder = (ServiceBinder) serviceBinder;
        screen.audioService = (AudioService) binder.getService();
        screen.serviceBound = true;

        screen.updateSeekBar();
        Audio146014.class.getSimpleName();
        if (screen.audioService.getState() == PlayerState.Paused) {
            screen.stopProgressIndicator();
        }

        // With no screen playlist, neither the playlist steps nor the pending reload run.
        if (screen.playlist != null && screen.audioService != null) {
            Playlist currentServicePlaylist = screen.audioService.getPlaylist();

            // An absent or empty service playlist is replaced by the screen's playlist, and the
            // screen is named as the client.
            if (currentServicePlaylist == null || currentServicePlaylist.size() == 0) {
                screen.audioService.setPlaylist(screen.playlist);
                screen.audioService.refresh();
                screen.audioService.setClientName(Audio146014.class.getName());
            } else if (screen.playlist.isSamePlaylist(currentServicePlaylist)) {
                // The screen then holds the service's own Playlist object, and the adapter is
                // switched to that object too.
                screen.playlist = currentServicePlaylist;
                screen.audioService.refresh();
                screen.audioService.setClientName(Audio146014.class.getName());

                Audio146014.class.getName();
                PlaylistAdapter adapter = (PlaylistAdapter) screen.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(currentServicePlaylist);
                }
            }

            Audio146014.class.getName();

            // A reload requested before the bind runs once here; bindListAdapter clears the flag.
            if (screen.needsPlaylistReload) {
                screen.bindListAdapter(screen.getListView());
            }
        }

        screen.updateSeekBar();
    }

    public final void onServiceDisconnected(ComponentName className) {
        screen.serviceBound = false;
    }
}
