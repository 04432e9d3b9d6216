package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Service connection object for the audio player service. */
final class PlayerServiceConnection implements ServiceConnection
{
    final Audio145993 audio;

    PlayerServiceConnection(Audio145993 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name,
                                         IBinder service)
    {
        // The binder must be a ServiceBinder; any other binder fails this cast.
        audio.audioService = (AudioService)((ServiceBinder)service).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();

        // A paused service starts the blinking of the time as soon as it connects.
        if (audio.audioService.getState() == PlayerState.Paused)
            audio.startProgressBlinking();

        if (audio.playlist != null && audio.audioService != null)
        {
            Playlist playlist = audio.audioService.getPlaylist();
            // A non-empty playlist held by the service wins over the activity's when the two are
            // the same playlist. An empty or missing one is replaced by the activity's.
            if (playlist != null && playlist.size() != 0)
            {
                // the service already holds a playlist; adopt it if it is this one
                if (audio.playlist.isSamePlaylist(playlist))
                {
                    audio.playlist = playlist;
                    // The service is refreshed after its playlist changes and is then given the
                    // client name.
                    audio.audioService.refresh();
                    audio.audioService.setClientName(Audio145993.class.getName());
                    Audio145993.class.getName();
                    // The list view is pointed at the adopted playlist so it matches what the
                    // service plays.
                    PlaylistAdapter adapter =
                        (PlaylistAdapter)audio.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(playlist);
                }
            }
            else
            {
                // the service has no playlist yet, hand it ours
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setClientName(Audio145993.class.getName());
            }

            Audio145993.class.getName();

            // A pending list setup runs once the playlists are settled.
            if (audio.needsInitialScroll)
            {
                audio.updateList(audio.getListView());
            }
        }

        audio.updateSeekBar();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // Only the flag changes; audioService keeps its last reference.
        audio.serviceBound = false;
    }
}
