/*
 * Applies the playlist manager's broadcasts to the activity. LOADED and EXPANDED take the
 * manager's current playlist, copy the stored repeat mode and play order onto it, pass it through
 * syncPlayerPlaylist, redraw the list and indicators, and push it to the service only when the
 * service had no playlist or was on the old one. LOADED also asks for a save and restores the
 * pause blinking, while EXPANDED hides the refresh spinner even when no playlist came back.
 * NOT_LOADED asks for an expansion instead, and an ERROR whose status is ERROR_EXPANDING hides the
 * spinner.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145992$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio145992 audio;

	public Audio145992$PlaylistManagerReceiver(Audio145992 audio) {
		this.audio = audio;
	}

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.CYNEREN.MAYADALHINAWI.Audio145992.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before audio.playlist is replaced, so it compares against the old list:
            // true when the service has no playlist or holds the old one.
            boolean playbackActive = audio.audioService != null
                    && (audio.audioService.getPlaylist() == null || audio.audioService.getPlaylist().isSamePlaylist(audio.playlist));
            // The modes are read from the shared preferences, so the user's last choice overrides
            // whatever the loaded playlist carried.
            RepeatMode rm = audio.getRepeatMode();
            PlayOrder order = audio.getPlaylistMode();
            // A null current playlist makes this broadcast change nothing.
            Playlist pl = Audio145992_PlaylistManager.getCurrentPlaylist();
            if (pl != null) {
                audio.playlist = pl;
                audio.playlist.setRepeatMode(rm);
                audio.playlist.setPlayOrder(order);

                audio.syncPlayerPlaylist(audio.playlist);
                audio.refreshList(audio.getListView());
                audio.updateShuffleIndicator(audio.getPlaylistMode());
                audio.updateRepeatIndicator(audio.getRepeatMode());
                // Stores the list just loaded, now carrying the modes applied above.
                audio.requestSave();
                if (playbackActive) {
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.refresh();
                }
                audio.updateSeekBar();
                // After a reload the blinking is restored when the service is paused on this
                // playlist, as the Paused broadcast would do.
                if (audio.audioService != null && audio.isPlaybackActive()
                        && audio.audioService.getState() == PlayerState.Paused) {
                    if (audio.progressIndicator != null)
                        audio.progressIndicator.startBlinking();
                }
            }
        }
        else if ("com.CYNEREN.MAYADALHINAWI.Audio145992.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A failed load falls back to building the playlist from the resource arrays.
            audio.expandPlaylist();
        }
        else if ("com.CYNEREN.MAYADALHINAWI.Audio145992.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean playbackActive = audio.audioService != null
                    && (audio.audioService.getPlaylist() == null || audio.audioService.getPlaylist().isSamePlaylist(audio.playlist));
            RepeatMode rm = audio.getRepeatMode();
            PlayOrder order = audio.getPlaylistMode();
            Playlist pl = Audio145992_PlaylistManager.getCurrentPlaylist();
            if (pl != null) {
                audio.playlist = pl;
                audio.playlist.setRepeatMode(rm);
                audio.playlist.setPlayOrder(order);

                audio.syncPlayerPlaylist(audio.playlist);
                audio.refreshList(audio.getListView());
                audio.updateShuffleIndicator(audio.getPlaylistMode());
                audio.updateRepeatIndicator(audio.getRepeatMode());
                if (playbackActive) {
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.refresh();
                }
            }
            // Runs even when no playlist came back, so the spinner shown by expandPlaylist comes
            // down on every expansion report.
            audio.hideRefreshProgress();
        }
        else if (!"com.CYNEREN.MAYADALHINAWI.Audio145992.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.CYNEREN.MAYADALHINAWI.Audio145992.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // A status name that PlaylistStatus lacks makes valueOf throw.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                    case ERROR_EXPANDING:
                        audio.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
