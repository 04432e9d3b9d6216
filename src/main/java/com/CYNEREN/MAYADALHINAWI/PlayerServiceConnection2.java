/*
 * Connects the player to the audio service when it binds. It stores the service, sets
 * serviceBound, updates the seek bar, starts the ticker blinking if playback is paused, and
 * reconciles playlists. If the service holds a non-empty playlist that isSamePlaylist matches, the
 * player adopts the service's instance and points its adapter at it. If the service has no
 * playlist or an empty one, the player's own playlist is handed over. A differing non-empty
 * playlist on the service is left untouched.
 */
package com.CYNEREN.MAYADALHINAWI;

final class PlayerServiceConnection2 implements android.content.ServiceConnection {
    final Audio146001 player;

    PlayerServiceConnection2(Audio146001 audio) {
        this.player = audio;
    }

    @Override
    public void onServiceConnected(android.content.ComponentName components, android.os.IBinder ibinder) {
        player.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
        player.serviceBound = true;
        player.updateSeekBar();
        Audio146001.class.getSimpleName();
        if (player.audioService.getState() == PlayerState.Paused)
            player.ticker.startBlinking();
        if (player.playlist != null && player.audioService != null) {
            Playlist playlist = player.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0) {
                if (player.playlist.isSamePlaylist(playlist)) {
                    // Taking the service's object in place of the local one leaves both sides
                    // working on one playlist instance.
                    player.playlist = playlist;
                    player.audioService.refresh();
                    AudioService audioservice = player.audioService;
                    audioservice.setClientName(Audio146001.class.getName());
                    Audio146001.class.getName();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter) player.getListAdapter();
                    if (playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else {
                player.audioService.setPlaylist(player.playlist);
                player.audioService.refresh();
                AudioService audioservice = player.audioService;
                audioservice.setClientName(Audio146001.class.getName());
            }
            Audio146001.class.getName();
            // A pending list refresh runs only once a playlist is known.
            if (player.pendingScroll) {
                player.refreshList(player.getListView());
            }
        }
        // Updated again so the bar reflects the service after any playlist hand-over.
        player.updateSeekBar();
    }

    @Override
    public void onServiceDisconnected(android.content.ComponentName components) {
        player.serviceBound = false;
    }
}
