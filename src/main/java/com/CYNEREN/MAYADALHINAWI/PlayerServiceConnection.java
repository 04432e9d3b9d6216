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

        // The paused state is reflected in the play/pause control as soon as the service connects.
        if (audio.audioService.getState() == PlayerState.Paused)
            audio.setPlayPauseMode();

        if (audio.playlist != null && audio.audioService != null)
        {
            Playlist playlist = audio.audioService.getPlaylist();
            // A non-empty playlist held by the service wins over the activity's when the two
            // differ. Otherwise the activity's playlist is handed to the service.
            if (playlist != null && playlist.size() != 0)
            {
                // the service already holds a playlist; adopt it if it differs
                if (audio.playlist.differsFrom(playlist))
                {
                    audio.playlist = playlist;
                    // The service is reset after its playlist changes and is then given the resume
                    // index.
                    audio.audioService.reset();
                    audio.audioService.setResumeIndex(audio.getResumeIndex());
                    audio.getResumeIndex();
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
                audio.audioService.reset();
                audio.audioService.setResumeIndex(audio.getResumeIndex());
            }

            audio.getResumeIndex();

            // A pending sync runs before the reload so the reload sees the synced playlist.
            if (audio.needsPlaylistSync)
            {
                audio.syncPlaylist();
                audio.reloadPlaylist();
            }
        }

        audio.updateCacheIcon();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // Only the flag changes; audioService keeps its last reference.
        audio.serviceBound = false;
    }
}
