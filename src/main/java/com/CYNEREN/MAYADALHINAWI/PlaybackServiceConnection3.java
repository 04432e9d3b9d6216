package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection3 implements ServiceConnection {
    final Audio146014 screen;

    PlaybackServiceConnection3(Audio146014 screen) {
        this.screen = screen;
    }

    /**
     * The service reference is stored and the bound flag set before any UI sync, since the helpers
     * below read audioService.
     */
    public final void onServiceConnected(ComponentName className, IBinder serviceBinder) {
        ServiceBinder binder = (ServiceBinder) serviceBinder;
        screen.audioService = (AudioService) binder.getService();
        screen.serviceBound = true;

        screen.updateSeekBar();
        Audio146014.updateStatus();
        if (screen.audioService.getState() == PlayerState.Paused) {
            Audio146014.restorePlayback(screen);
        }

        if (screen.playlist != null && screen.audioService != null) {
            Playlist currentServicePlaylist = screen.audioService.getPlaylist();

            // An absent or empty service playlist is replaced by the screen's playlist, and the
            // saved position is restored.
            if (currentServicePlaylist == null || currentServicePlaylist.size() == 0) {
                screen.audioService.setPlaylist(screen.playlist);
                screen.audioService.refreshPlaylist();
                screen.audioService.restorePosition(Audio146014.getSavedPosition());
            } else if (screen.playlist.matches(currentServicePlaylist)) {
                screen.playlist = currentServicePlaylist;
                screen.audioService.refreshPlaylist();
                screen.audioService.restorePosition(Audio146014.getSavedPosition());

                Audio146014.getSavedPosition();
                PlaylistAdapter adapter = (PlaylistAdapter) screen.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(currentServicePlaylist);
                }
            }

            Audio146014.getSavedPosition();

            // The flag is cleared before reloading, so a reload requested before the bind runs
            // only once here.
            if (screen.needsPlaylistReload) {
                Audio146014.clearPendingRefresh(screen);
                Audio146014.reloadPlaylist(screen);
            }
        }

        Audio146014.finishServiceConnect(screen);
    }

    /**
     * Only the flag is reset. audioService keeps its last reference.
     */
    public final void onServiceDisconnected(ComponentName className) {
        screen.serviceBound = false;
    }
}
