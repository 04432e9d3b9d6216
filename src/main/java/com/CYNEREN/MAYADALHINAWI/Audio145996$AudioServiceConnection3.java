package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for the AudioService. Stores the service and settles which playlist both
 * sides hold.
 */
final class Audio145996$AudioServiceConnection3 implements ServiceConnection {

    final Audio145996 owner;

    Audio145996$AudioServiceConnection3(final Audio145996 owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(final ComponentName name,
            final IBinder binder) {
        owner.audioService = (AudioService) ((ServiceBinder) binder).getService();
        owner.serviceBound = true;
        owner.updateSeekBar();

        if (owner.audioService.getState() == PlayerState.Paused) {
            Audio145996.startLoadingIndicator(owner);
        }

        if (owner.playlist != null) {
            final Playlist servicePlaylist = owner.audioService.getPlaylist();

            // A non-empty service playlist that is this one is adopted, so both share one
            // instance; an empty or missing one is replaced by the activity's playlist.
            if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
                if (owner.playlist.isSamePlaylist(servicePlaylist)) {
                    owner.playlist = servicePlaylist;
                    owner.audioService.refresh();
                    owner.audioService.setClientName(Audio145996.class.getName());

                    final PlaylistAdapter adapter = (PlaylistAdapter) owner.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                owner.audioService.setPlaylist(owner.playlist);
                owner.audioService.refresh();
                owner.audioService.setClientName(Audio145996.class.getName());
            }

            // A pending autoplay runs once the service is here.
            if (owner.refreshPending) {
                Audio145996.updateListAdapterFor(owner, owner.getListView());
            }
        }

        owner.updateSeekBar();
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        // Only the flag is cleared; audioService keeps its last reference.
        owner.serviceBound = false;
    }
}
