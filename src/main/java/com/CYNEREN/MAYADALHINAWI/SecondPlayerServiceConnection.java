/*
 * Wires the player to the audio service on bind. It stores the service, sets isBound and refreshes
 * the controls, and calls stopProgressRefresh when the service is paused. A matching non-empty
 * service playlist replaces the player's own and is given to the adapter. An empty or missing one
 * is replaced by the player's playlist. A non-empty service playlist that does not match is left
 * as it is. On disconnect only isBound is cleared.
 */
package com.CYNEREN.MAYADALHINAWI;

final class SecondPlayerServiceConnection implements android.content.ServiceConnection {
    final Audio146003 player;

    SecondPlayerServiceConnection(Audio146003 audio) {
        this.player = audio;
    }

    @Override
    public void onServiceConnected(android.content.ComponentName components, android.os.IBinder ibinder) {
        player.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
        player.isBound = true;
        player.refreshPlayerControls();
        Audio146003.class.getSimpleName();
        if (player.audioService.getState() == PlayerState.Paused)
            player.stopProgressRefresh();
        if (player.playlist != null && player.audioService != null) {
            Playlist playlist = player.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0) {
                if (player.playlist.isSamePlaylist(playlist)) {
                    // Both player and service now share one playlist object.
                    player.playlist = playlist;
                    player.audioService.refresh();
                    AudioService audioservice = player.audioService;
                    audioservice.setClientName(Audio146003.class.getName());
                    Audio146003.class.getName();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter) player.getListAdapter();
                    if (playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else {
                player.audioService.setPlaylist(player.playlist);
                player.audioService.refresh();
                AudioService audioservice = player.audioService;
                audioservice.setClientName(Audio146003.class.getName());
            }
            Audio146003.class.getName();
            // A pending list refresh runs only after a playlist is in place.
            if (player.listNeedsRefresh) {
                player.refreshListAdapter(player.getListView());
            }
        }
        // Run again so the controls show the state after any playlist hand-over.
        player.refreshPlayerControls();
    }

    @Override
    public void onServiceDisconnected(android.content.ComponentName components) {
        player.isBound = false;
    }
}
