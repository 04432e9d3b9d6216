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
        Audio145918.refreshDisplay();

        // Only a paused service triggers the paused-state sync.
        if(audio.audioService.getState() == PlayerState.Paused)
            Audio145918.syncPausedState(audio);

        // Re-establish playlist reference
        if(audio.playlist != null && audio.audioService != null)
        {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            // An empty service playlist counts as absent. A populated one with different content
            // leaves both sides unchanged.
            if(servicePlaylist != null && servicePlaylist.size() != 0)
            {
                // Service has a populated playlist
                if(audio.playlist.contentEquals(servicePlaylist))
                {
                    // Same playlist — use the service's reference
                    audio.playlist = servicePlaylist;
                    // In both branches, prepare runs before the saved position is restored.
                    audio.audioService.prepare();
                    audio.audioService.restorePosition(Audio145918.getSavedPosition());

                    Audio145918.getSavedPosition();
                    // Update adapter to hold the service's reference
                    PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    if(adapter != null)
                        adapter.setPlaylist(servicePlaylist);
                }
            } else
            {
                // Service has no playlist — give it ours
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.prepare();
                audio.audioService.restorePosition(Audio145918.getSavedPosition());
            }

            Audio145918.getSavedPosition();
            // Checked after any swap, so the view restore sees the final playlist reference.
            if(audio.needsPlaylistSync)
            {
                Audio145918.restorePlaylistView(audio);
                Audio145918.syncPlaylist(audio);
            }
        }

        Audio145918.onServiceBound(audio);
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
