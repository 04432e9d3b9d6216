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
        Audio145904.refreshControls();
        // A service left paused is resumed as soon as the screen binds.
        if (audio.audioService.getPlayerState() == PlayerState.Paused)
            Audio145904.resumePlayback(audio);
        if (audio.playlist != null && audio.audioService != null)
        {
            // A non-empty service playlist that matches this one is adopted as the same instance
            // and the adapter is pointed at it. A non-empty one that differs is left alone.
            Playlist playlist = audio.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0)
            {
                if (audio.playlist.isSameAs(playlist))
                {
                    audio.playlist = playlist;
                    audio.audioService.play();
                    audio.audioService.setPlaylistPosition(Audio145904.getSavedPosition());
                    Audio145904.getSavedPosition();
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
                audio.audioService.setPlaylistPosition(Audio145904.getSavedPosition());
            }
            Audio145904.getSavedPosition();
            if (audio.needsListRefresh)
            {
                Audio145904.restoreListPosition(audio);
                Audio145904.applyPendingRefresh(audio);
            }
        }
        // This runs on every connect, including when this screen has no playlist.
        Audio145904.finishConnect(audio);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentname)
    {
        // Only the flag is cleared; the service reference stays assigned.
        audio.serviceBound = false;
    }
}
