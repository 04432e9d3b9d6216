package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Player service connection — syncs the activity's playlist with the service's one. */
final class PlayerServiceConnection5 implements ServiceConnection
{
    PlayerServiceConnection5(Audio145917 audio)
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
        audio.mAudioService = (AudioService)((ServiceBinder)service).getService();
        audio.mServiceBound = true;

        audio.refreshSeekBar();
        Audio145917.class.getSimpleName();

        // Only a paused service makes the current time blink.
        if(audio.mAudioService.getState() == PlayerState.Paused)
            Audio145917.startTimeBlinking(audio);

        // Re-establish playlist reference
        if(audio.mPlaylist != null && audio.mAudioService != null)
        {
            Playlist servicePlaylist = audio.mAudioService.getPlaylist();
            // An empty service playlist counts as absent. A populated one with different content
            // leaves both sides unchanged.
            if(servicePlaylist != null && servicePlaylist.size() != 0)
            {
                // Service has a populated playlist
                if(audio.mPlaylist.isSamePlaylist(servicePlaylist))
                {
                    // Same playlist — use the service's reference
                    audio.mPlaylist = servicePlaylist;
                    // In both branches, the service is refreshed before it is given this screen's name.
                    audio.mAudioService.refresh();
                    audio.mAudioService.setClientName(Audio145917.class.getName());

                    Audio145917.class.getName();
                    // Update adapter to hold the service's reference
                    PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    if(adapter != null)
                        adapter.setPlaylist(servicePlaylist);
                }
            } else
            {
                // Service has no playlist — give it ours
                audio.mAudioService.setPlaylist(audio.mPlaylist);
                audio.mAudioService.refresh();
                audio.mAudioService.setClientName(Audio145917.class.getName());
            }

            Audio145917.class.getName();
            // Checked after any swap, so the view restore sees the final playlist reference.
            if(audio.mNeedsPlaylistSync)
            {
                Audio145917.refreshListAdapter(audio, audio.getListView());
            }
        }

        audio.refreshSeekBar();
    }

    /**
     * Only mServiceBound is cleared; mAudioService is left as it was.
     */
    @Override
    public final void onServiceDisconnected(ComponentName classname)
    {
        audio.mServiceBound = false;
    }

    final Audio145917 audio;
}
