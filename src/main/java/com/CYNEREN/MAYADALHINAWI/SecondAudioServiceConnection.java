/*
 * Runs when the Audio145905 screen binds to the audio service. It keeps the service, refreshes the
 * seek bar and reconciles playlists. A matching non-empty service playlist replaces the screen's
 * own and is set on the list adapter. A missing or empty one is replaced by the screen's playlist.
 * After that step, a pending selection restore triggers a list refresh.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondAudioServiceConnection
    implements ServiceConnection
{

    final Audio145905 audio;

    SecondAudioServiceConnection(Audio145905 audio1)
    {
        audio = audio1;
    }

    @Override
    public void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        audio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        String tag = Audio145905.class.getSimpleName();
        // A service left paused makes the time display blink as soon as the screen binds.
        if (audio.audioService.getState() == PlayerState.Paused)
            Audio145905.startBlinking(audio);
        if (audio.playlist != null && audio.audioService != null)
        {
            Playlist playlist = audio.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0)
            {
                // A non-empty service playlist that differs from the screen's is left alone, and
                // the screen keeps its own.
                if (audio.playlist.isSamePlaylist(playlist))
                {
                    audio.playlist = playlist;
                    audio.audioService.refresh();
                    audio.audioService.setClientName(Audio145905.class.getName());
                    String name = Audio145905.class.getName();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)audio.getListAdapter();
                    if (playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else
            {
                // If the service has no playlist or an empty one, this screen's playlist is handed
                // over, under this screen's name.
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setClientName(Audio145905.class.getName());
            }
            String name = Audio145905.class.getName();
            // The list refresh waits for this point, after the playlist step, and runs only when
            // the screen has a playlist.
            if (audio.pendingSelectionRestore)
            {
                audio.refreshList(audio.getListView());
            }
        }
        // This second seek bar update follows any playlist change made above.
        audio.updateSeekBar();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentname)
    {
        // Only serviceBound is cleared; the audioService reference stays set.
        audio.serviceBound = false;
    }
}
