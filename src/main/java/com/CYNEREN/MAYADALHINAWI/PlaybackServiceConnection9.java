/*
 * Connects Audio145951 to AudioService: it stores the service, sets the shared serviceBound flag,
 * refreshes the seek bar and reconciles the activity's playlist with the service's. updateSeekBar
 * runs right away and again at the end, after the playlist may have been replaced. A disconnect
 * only clears serviceBound, and the audioService reference stays.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection9 implements ServiceConnection {


    PlaybackServiceConnection9(Audio145951 audio145951) {
        audio = audio145951;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder serviceBinder) {
        audio.audioService = (AudioService)((ServiceBinder)serviceBinder).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        Audio145951 owner = audio;
        String tag = Audio145951.class.getSimpleName();
        // A player that is paused at connect time starts the progress indicator blinking.
        if (audio.audioService.getState() == PlayerState.Paused) {
            audio.progressIndicator.startBlinking();
        }
        if (audio.playlist != null && audio.audioService != null) {
            Playlist playlist = audio.audioService.getPlaylist();
            Audio145951 audio145951;
            // There are three cases. If the service holds a non-empty playlist that isSamePlaylist
            // matches, its instance is adopted and the adapter is pointed at it. If the service
            // has no playlist or an empty one, the activity's playlist is pushed to it. If the
            // service holds a different non-empty playlist, nothing changes.
            if (playlist != null && playlist.size() != 0) {
                if (audio.playlist.isSamePlaylist(playlist)) {
                    // Taking the service's object makes the activity and the service work on one
                    // playlist instance.
                    audio.playlist = playlist;
                    audio.audioService.refresh();
                    AudioService audioservice = audio.audioService;
                    audio145951 = audio;
                    audioservice.setClientName(Audio145951.class.getName());
                    audio145951 = audio;
                    String currentPlaylistName = Audio145951.class.getName();
                    PlaylistAdapter playlistAdapter =
                        (PlaylistAdapter)audio.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(playlist);
                    }
                }
            } else {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                AudioService audioservice1 = audio.audioService;
                audio145951 = audio;
                audioservice1.setClientName(Audio145951.class.getName());
            }
            audio145951 = audio;
            String name1 = Audio145951.class.getName();
            // The list state is restored only when a selection restore is pending, after the
            // playlists are settled.
            if (audio.pendingSelectionRestore) {
                audio.restoreListState(audio.getListView());
            }
        }
        audio.updateSeekBar();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        audio.serviceBound = false;
    }

    final Audio145951 audio;
}
