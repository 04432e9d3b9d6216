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
        // The service reference is stored before serviceBound is set and before the controls
        // refresh, because those steps read it.
        audio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        Audio145905.refreshControls();
        // A service left paused is resumed as soon as the screen binds.
        if (audio.audioService.getPlayerState() == PlayerState.Paused)
            Audio145905.resumePlayback(audio);
        if (audio.playlist != null && audio.audioService != null)
        {
            // A non-empty service playlist that matches this one is adopted as the same instance
            // and the adapter is rebound to it. A non-empty one that differs is left alone.
            Playlist playlist = audio.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0)
            {
                if (audio.playlist.isSameAs(playlist))
                {
                    audio.playlist = playlist;
                    audio.audioService.play();
                    audio.audioService.setPlaylistPosition(Audio145905.getSavedPosition());
                    Audio145905.getSavedPosition();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)audio.getListAdapter();
                    if (playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else
            {
                // If the service has no playlist or an empty one, this screen's playlist is handed
                // over and started at the saved position.
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.play();
                audio.audioService.setPlaylistPosition(Audio145905.getSavedPosition());
            }
            Audio145905.getSavedPosition();
            if (audio.pendingSelectionRestore)
            {
                Audio145905.restoreListPosition(audio);
                Audio145905.applyPendingRefresh(audio);
            }
        }
        // This runs on every connect, including when this screen has no playlist.
        Audio145905.finishConnect(audio);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentname)
    {
        // Only the flag is cleared; the service reference stays assigned.
        audio.serviceBound = false;
    }
}
