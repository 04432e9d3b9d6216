package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio145995 to the playback service and settles which playlist the two share.
 */
final class AudioServiceConnection995 implements ServiceConnection
{
    final Audio145995 audio;

    AudioServiceConnection995(Audio145995 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        // The binder must be a ServiceBinder, or the cast throws.
        audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        if (audio.audioService.getState() == PlayerState.Paused)
            Audio145995.startTimeBlinking(audio);
        if (audio.playlist != null)
        {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            // A non-empty service playlist that isSamePlaylist accepts is adopted, so both sides
            // share it. An empty or absent one is replaced by the screen's own.
            if (servicePlaylist != null && servicePlaylist.size() != 0)
            {
                if (audio.playlist.isSamePlaylist(servicePlaylist))
                {
                    audio.playlist = servicePlaylist;
                    audio.audioService.refresh();
                    audio.audioService.setClientName(Audio145995.class.getName());
                    PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(servicePlaylist);
                }
            }
            else
            {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setClientName(Audio145995.class.getName());
            }
            // The list is set up again only when a sync is pending, after the playlists are
            // settled.
            if (audio.needsPlaylistSync)
                Audio145995.refreshList(audio, audio.getListView());
        }
        audio.updateSeekBar();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // Only the flag is cleared; audioService keeps its last reference.
        audio.serviceBound = false;
    }
}
