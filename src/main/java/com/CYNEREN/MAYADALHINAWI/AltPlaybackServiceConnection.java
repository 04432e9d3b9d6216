/*
 * Connects an Audio146015 screen to its AudioService and reconciles their playlists. Connecting
 * stores the service, sets isBindRequested and updates the seek bar both before and after the
 * playlist work. If the service's playlist is absent or empty, it receives the screen's; otherwise
 * a matching one replaces the screen's. Disconnecting only clears isBindRequested.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltPlaybackServiceConnection implements ServiceConnection {
    final Audio146015 screen;

    AltPlaybackServiceConnection(Audio146015 screen) {
        this.screen = screen;
    }

    public final void onServiceConnected(ComponentName componentName, IBinder serviceBinder) {
        ServiceBinder binder = (ServiceBinder) serviceBinder;
        screen.audioService = (AudioService) binder.getService();
        screen.isBindRequested = true;

        screen.updateSeekBar();
        Audio146015.class.getSimpleName();
        // A paused service sets the current time blinking.
        if (screen.audioService.getState() == PlayerState.Paused) {
            screen.actionHelper.startBlinking();
        }
        // Without a screen playlist, the playlist steps and the pending setupList are both
        // skipped.
        if (screen.playlist != null && screen.audioService != null) {
            Playlist incomingPlaylist = screen.audioService.getPlaylist();
            // A non-empty service playlist is adopted only if it matches. A non-matching one is
            // left alone.
            if (incomingPlaylist != null && incomingPlaylist.size() != 0) {
                if (screen.playlist.isSamePlaylist(incomingPlaylist)) {
                    // After this the screen and the service share one Playlist object, and the
                    // adapter is pointed at it.
                    screen.playlist = incomingPlaylist;
                    screen.audioService.refresh();
                    screen.audioService.setClientName(Audio146015.class.getName());
                    Audio146015.class.getName();
                    PlaylistAdapter adapter = (PlaylistAdapter) screen.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(screen.playlist);
                    }
                }
            } else {
                // In this branch the adapter keeps the screen's playlist, which the service now
                // also holds.
                screen.audioService.setPlaylist(screen.playlist);
                screen.audioService.refresh();
                screen.audioService.setClientName(Audio146015.class.getName());
            }
            Audio146015.class.getName();
            // setupList clears the flag, so a refresh requested before the bind runs once here.
            if (screen.needsPlaylistRefresh) {
                screen.setupList(screen.getListView());
            }
        }
        screen.updateSeekBar();
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        screen.isBindRequested = false;
    }
}
