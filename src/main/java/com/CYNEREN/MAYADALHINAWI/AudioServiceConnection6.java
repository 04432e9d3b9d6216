/*
 * Runs when the Audio145904 screen binds to the audio service. It stores the service, refreshes
 * the seek bar and brings the screen's playlist in line with the service's. If the service already
 * holds the same non-empty playlist, the screen takes the service's instance and points its list
 * adapter at it. If the service holds none, or an empty one, the screen's playlist goes to the
 * service. A pending list refresh then runs.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection6
    implements ServiceConnection
{

    final Audio145904 audio;

    AudioServiceConnection6(Audio145904 audio1)
    {
        audio = audio1;
    }

    @Override
    public void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        audio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        Audio145904.class.getSimpleName();
        // A service left paused starts the time text blinking as soon as the screen binds.
        if (audio.audioService.getState() == PlayerState.Paused)
            Audio145904.startTimeBlinking(audio);
        if (audio.playlist != null && audio.audioService != null)
        {
            Playlist playlist = audio.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0)
            {
                // When the service holds a different non-empty playlist, nothing changes: the
                // service keeps its playlist and the screen keeps its own.
                if (audio.playlist.isSamePlaylist(playlist))
                {
                    audio.playlist = playlist;
                    audio.audioService.refresh();
                    audio.audioService.setClientName(Audio145904.class.getName());
                    Audio145904.class.getName();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)audio.getListAdapter();
                    if (playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else
            {
                // If the service has no playlist or an empty one, this screen's playlist is handed
                // over.
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setClientName(Audio145904.class.getName());
            }
            Audio145904.class.getName();
            // The deferred list refresh runs only when the screen has a playlist, after the
            // playlist step.
            if (audio.needsListRefresh)
            {
                Audio145904.refreshListAdapter(audio, audio.getListView());
            }
        }
        // The seek bar is updated a second time, after any playlist change above.
        audio.updateSeekBar();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentname)
    {
        // Only the bound flag is cleared; audioService keeps its last reference.
        audio.serviceBound = false;
    }
}
