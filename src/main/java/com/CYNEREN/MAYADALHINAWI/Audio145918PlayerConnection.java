package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Player service connection — syncs the activity's playlist with the service's one. */
final class Audio145918PlayerConnection implements ServiceConnection
{
    Audio145918PlayerConnection(Audio145918 audio)
    {
        this.audio = audio;
    }

    /**
     * Binds the player, then settles whose playlist wins: the service keeps a populated playlist
     * with equal content, and an empty or missing one is replaced by ours.
     */
    @Override
    public final void onServiceConnected(ComponentName classname, IBinder service)
    {
        // The binder must be a ServiceBinder whose service is an AudioService, or these casts
        // throw ClassCastException.
        audio.audioService = (AudioService)((ServiceBinder)service).getService();
        audio.serviceBound = true;

        audio.updateSeekBar();
        String tag = Audio145918.class.getSimpleName();

        // Only a paused service starts the blinking of the time.
        if(audio.audioService.getState() == PlayerState.Paused)
            audio.controlsHolder.startBlinking();

        // Re-establish playlist reference
        if(audio.playlist != null && audio.audioService != null)
        {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            // An empty service playlist counts as absent. A populated one with different content
            // leaves both sides unchanged.
            if(servicePlaylist != null && servicePlaylist.size() != 0)
            {
                // Service has a populated playlist
                if(audio.playlist.isSamePlaylist(servicePlaylist))
                {
                    // Same playlist — use the service's reference
                    audio.playlist = servicePlaylist;
                    // In both branches, refresh runs before the client name is set.
                    audio.audioService.refresh();
                    audio.audioService.setClientName(Audio145918.class.getName());

                    Audio145918.class.getName();
                    // Update adapter to hold the service's reference
                    PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    if(adapter != null)
                        adapter.setPlaylist(servicePlaylist);
                }
            } else
            {
                // Service has no playlist — give it ours
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setClientName(Audio145918.class.getName());
            }

            Audio145918.class.getName();
            // Checked after any swap, so the view restore sees the final playlist reference.
            if(audio.needsPlaylistSync)
            {
                audio.updateListAdapter(audio.getListView());
            }
        }

        audio.updateSeekBar();
    }

    /**
     * Only serviceBound is cleared; audioService is left as it was.
     */
    @Override
    public final void onServiceDisconnected(ComponentName classname)
    {
        audio.serviceBound = false;
    }

    final Audio145918 audio;
}
