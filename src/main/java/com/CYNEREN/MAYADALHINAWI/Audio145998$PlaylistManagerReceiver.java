package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the playlist manager's results. The playlist itself is not in the intent; it is taken
 * from the manager's static slot.
 */
public class Audio145998$PlaylistManagerReceiver extends BroadcastReceiver
{
    /**
     * The activity that uses the playlist manager.
     */
    final Audio145998 activity;

    /**
     * Initializes the instance.
     * 
     * @param activity
     *            the parent activity.
     */
    public Audio145998$PlaylistManagerReceiver(final Audio145998 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        /* Get the received action. */
        final String action = intent.getAction();
        if ("com.CYNEREN.MAYADALHINAWI.Audio145998.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            /*
             * The service's playlist is only replaced if the service exists and
             * its playlist is either missing or matches the activity's playlist.
             */
            boolean editService = true;
            // Decided before activity.playlist is replaced below, so the comparison uses the old
            // playlist.
            if (activity.audioService == null
                    || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
            {
                editService = false;
            }

            final RepeatMode repeatMode = activity.getRepeatMode();
            final PlayOrder playlistMode = activity.getPlaylistMode();
            final Playlist pPlaylist = Audio145998_PlaylistManager.getCurrentPlaylist();
            if (pPlaylist != null)
            {
                /* Configure the playlist. */
                activity.playlist = pPlaylist;
                // The stored preferences override whatever modes the loaded playlist carried.
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playlistMode);

                activity.syncServicePlaylist(activity.playlist);
                activity.updateListView(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                activity.savePlaylist();
                if (editService)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                /* Make sure the seek bar is correctly initialized. */
                activity.updateSeekBar();

                /* Blink the current time while the playlist is paused. */
                if (activity.audioService != null && activity.isServicePlayingPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused)
                {
                    if (activity.seekUpdater != null)
                    {
                        activity.seekUpdater.startBlinking();
                    }
                }
            }
        }
        else if ("com.CYNEREN.MAYADALHINAWI.Audio145998.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            /* We couldn't find an up to date playlist. Generate one from scratch. */
            activity.expandPlaylist();
        }
        else if ("com.CYNEREN.MAYADALHINAWI.Audio145998.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            /*
             * The service's playlist is only replaced if the service exists and
             * its playlist is either missing or matches the activity's playlist.
             */
            boolean editService = true;
            if (activity.audioService == null
                    || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
            {
                editService = false;
            }
            final RepeatMode repeatMode = activity.getRepeatMode();
            final PlayOrder playlistMode = activity.getPlaylistMode();

            final Playlist pPlaylist = Audio145998_PlaylistManager.getCurrentPlaylist();
            if (pPlaylist != null)
            {
                /* Configure the playlist. */
                activity.playlist = pPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playlistMode);

                activity.syncServicePlaylist(activity.playlist);
                activity.updateListView(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // Unlike a load, an expansion is not saved here; the expand request already asked
                // the manager to save after expanding.
                if (editService)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }

            /* Hide the progress indicator, if any. */
            activity.hideProgress();
        }
        else if ("com.CYNEREN.MAYADALHINAWI.Audio145998.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
            /* Do nothing. */
        }
        else if ("com.CYNEREN.MAYADALHINAWI.Audio145998.PlaylistManager.broadcast.ERROR".equals(action))
        {
            final String status = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");
            if (status != null)
            {
                // valueOf throws on an unknown status name. Only ERROR_EXPANDING is acted on.
                final PlaylistStatus statusCode = PlaylistStatus.valueOf(status);
                switch (statusCode)
                {
                case ERROR_EXPANDING:
                    /* Hide the progress indicator, if present. */
                    activity.hideProgress();
                    break;

                default:
                    /* Do nothing. */
                    break;
                }
            }
        }
    }
}
