package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection listener for the AudioService. Synchronizes the playlist
 * with the service when it connects.
 */
final class AudioServiceConnection4 implements ServiceConnection {

    final Audio145997 owner;

    AudioServiceConnection4(final Audio145997 owner) {
        this.owner = owner;
    }

    /**
     * Stores the service, refreshes controls, then reconciles the activity's playlist with the
     * service's one.
     */
    @Override
    public void onServiceConnected(final ComponentName name,
            final IBinder binder) {
        // The binder must be a ServiceBinder; any other type fails this cast.
        final ServiceBinder sb = (ServiceBinder) binder;
        owner.audioService = (AudioService) sb.getService();
        owner.serviceBound = true;

        owner.updateSeekBar();
        Audio145997.class.getSimpleName();

        PlayerState ps = owner.audioService
                .getState();

        // Only the paused state gets an extra sync step here.
        if (ps == PlayerState.Paused) {
            owner.progressAnimator.startBlinking();
        }

        if (owner.playlist != null) {
            if (owner.audioService != null) {
                final Playlist servicePlaylist = owner.audioService
                        .getPlaylist();

                // Switch to the service's playlist or load the current one
                // into it
                if ((servicePlaylist == null)
                        || (servicePlaylist.size() == 0)) {
                    // The service has no tracks, so it takes this activity's playlist and learns
                    // which screen it plays for.
                    owner.audioService.setPlaylist(owner.playlist);
                    owner.audioService.refresh();
                    owner.audioService
                            .setClientName(Audio145997.class
                                    .getName());
                } else {
                    // Switch to the service's playlist if it has the same
                    // contents
                    if (owner.playlist.isSamePlaylist(servicePlaylist)) {
                        // Same contents: the activity adopts the service's playlist object, so
                        // both refer to one instance.
                        owner.playlist = servicePlaylist;

                        // The service is told of the change and of the screen it plays for.
                        owner.audioService.refresh();
                        owner.audioService
                                .setClientName(Audio145997.class
                                        .getName());

                        // Update the adapter with the new playlist
                        Audio145997.class.getName();
                        // The adapter is switched as well, so it does not keep listing the
                        // replaced playlist.
                        final PlaylistAdapter adapter = (PlaylistAdapter) owner
                                .getListAdapter();

                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }

                // A service playlist with different contents is left untouched and the activity
                // keeps its own.
                Audio145997.class.getName();

                // Restore the scroll position and list selection if needed
                if (owner.needsScrollRestore) {
                    owner.refreshList(owner.getListView());
                }
            }
        }

        // Runs even when no playlist is loaded.
        owner.updateSeekBar();
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        // Only the flag is cleared; audioService keeps its last reference.
        owner.serviceBound = false;
    }
}
