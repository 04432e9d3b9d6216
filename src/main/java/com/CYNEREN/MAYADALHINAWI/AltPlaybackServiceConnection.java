package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltPlaybackServiceConnection implements ServiceConnection {
    final Audio146015 screen;

    AltPlaybackServiceConnection(Audio146015 screen) {
        this.screen = screen;
    }

    /**
     * The service reference is stored before the UI sync, because the helpers below read
     * audioService.
     */
    public final void onServiceConnected(ComponentName componentName, IBinder serviceBinder) {
        ServiceBinder binder = (ServiceBinder) serviceBinder;
        screen.audioService = (AudioService) binder.getService();
        screen.isBindRequested = true;

        screen.updateSeekBar();
        Audio146015.updateStatus();
        // A paused service restores this screen's playback state.
        if (screen.audioService.getState() == PlayerState.Paused) {
            Audio146015.restorePlayback(screen);
        }
        if (screen.playlist != null && screen.audioService != null) {
            Playlist incomingPlaylist = screen.audioService.getPlaylist();
            // A non-empty service playlist is adopted only if it matches. A non-matching one is
            // left alone, and no position is restored.
            if (incomingPlaylist != null && incomingPlaylist.size() != 0) {
                if (screen.playlist.matches(incomingPlaylist)) {
                    // Sharing the service's instance keeps the screen and the adapter on one
                    // playlist object.
                    screen.playlist = incomingPlaylist;
                    screen.audioService.refreshPlaylist();
                    screen.audioService.restorePosition(Audio146015.getSavedPosition());
                    Audio146015.getSavedPosition();
                    PlaylistAdapter adapter = (PlaylistAdapter) screen.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(screen.playlist);
                    }
                }
            } else {
                screen.audioService.setPlaylist(screen.playlist);
                screen.audioService.refreshPlaylist();
                screen.audioService.restorePosition(Audio146015.getSavedPosition());
            }
            Audio146015.getSavedPosition();
            // The flag is cleared before reloading, so a reload requested before the bind runs
            // once here.
            if (screen.needsPlaylistRefresh) {
                Audio146015.clearPendingRefresh(screen);
                Audio146015.reloadPlaylist(screen);
            }
        }
        Audio146015.finishServiceConnect(screen);
    }

    /**
     * Only the flag is reset. audioService keeps its last reference.
     */
    public final void onServiceDisconnected(ComponentName componentName) {
        screen.isBindRequested = false;
    }
}
