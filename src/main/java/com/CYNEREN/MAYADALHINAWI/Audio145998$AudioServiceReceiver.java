/*
 * Turns audio service broadcasts into updates of the activity's play controls. The activity
 * registers it in onStart and unregisters it in onStop. onReceive reads and writes the activity's
 * fields directly (seekBar, seekUpdater, timeCurrentView, statusText). State changes set the
 * buttons, seek bar, time and blinking, then redraw the rows and rerun the cache-state task.
 * Position, now-playing text and error broadcasts only touch the seek bar, time or title.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * A BroadcastReceiver class that receives callbacks from AudioService.
 */
public class Audio145998$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * The activity that uses this audio service.
     */
    final Audio145998 activity;

    /**
     * Initializes the instance.
     * @param activity the parent activity.
     */
    public Audio145998$AudioServiceReceiver(Audio145998 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        final Audio145998 activity = this.activity;

        /* Get the received action. */
        final String action = intent.getAction();
        // Every broadcast, errors included, is dropped unless the service holds the activity's own
        // playlist. The check is false when audioService or playlist is null.
        if (activity.isServicePlayingPlaylist())
        {
            if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action))
            {
                /* Audio state changed. Get the state. */
                final String playerStateName = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE");
                intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws IllegalArgumentException for an unknown name and
                // NullPointerException when the STATE extra is missing.
                final PlayerState playerState = PlayerState.valueOf(playerStateName);
                switch (playerState)
                {
                // Preparing shows the pause button and resets the bar and time to 0:00 before the
                // new track reports any position.
                case Preparing:
                    if (activity.audioService != null)
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    activity.updatePlayPauseButtons(true);
                    // Setting VISIBLE after stopBlinking makes the time show, whatever blink phase
                    // it was left in.
                    if (activity.seekUpdater != null
                            && activity.timeCurrentView != null)
                    {
                        activity.seekUpdater.stopBlinking();
                        activity.timeCurrentView.setVisibility(View.VISIBLE);
                    }
                    if (activity.seekBar != null)
                    {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTime("0:00");
                    break;

                case Stopped:
                    // Only Stopped looks the seek bar up again, since onStop nulls it. The other
                    // cases skip the bar when it is null.
                    if (activity.seekBar == null)
                    {
                        activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                    }
                    if (activity.seekBar != null)
                    {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTime("0:00");
                    activity.updatePlayPauseButtons(false);
                    if (activity.seekUpdater != null
                            && activity.timeCurrentView != null)
                    {
                        activity.seekUpdater.stopBlinking();
                        activity.timeCurrentView.setVisibility(View.VISIBLE);
                    }

                    /* Clear the track title unless it is the "no track" text. */
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        activity.setTrackTitle("");
                    break;

                // updateSeekBar reads the duration and position from the service. While playing,
                // it posts seekRunnable to run 1000 ms later.
                case Playing:
                {
                    activity.updateSeekBar();
                    activity.updatePlayPauseButtons(true);
                    if (activity.seekUpdater != null
                            && activity.timeCurrentView != null)
                    {
                        activity.seekUpdater.stopBlinking();
                        activity.timeCurrentView.setVisibility(View.VISIBLE);
                    }
                }
                break;

                // Paused hides the pause button and makes the current time blink. The bar keeps
                // its last position.
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    if (activity.seekUpdater != null)
                    {
                        activity.seekUpdater.startBlinking();
                    }
                    break;

                default:
                    /* Perform no action. */
                    break;
                }
                // After any state, including the default, rows are redrawn so each row's player
                // state follows the service.
                final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
                // The cache entries follow the player's new state too.
                activity.refreshCacheState();
            }
            else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED".equals(action))
            {
                /* The audio position changed. Update the seek bar position. */
                if (activity.seekBar != null)
                {
                    // A missing extra counts as position 0, and the same value feeds the time
                    // text. When seekBar is null, neither the bar nor the time is updated.
                    final int pos = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(pos);
                    final String s = TimeFormatter.format(pos);
                    activity.setCurrentTime(s);
                }
            }
            else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                /* The now playing text changed. Update the track title. */
                String s = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");
                // Null or empty text falls back to the no_track string. Non-empty text is blanked
                // while the service is stopped and the title isn't no_track. For example, a
                // stopped service with title "Song A" receiving "Song B" sets the title to "".
                if (s != null && s.length() != 0)
                {
                    /* While stopped, clear a title other than the "no track" text. */
                    if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        s = "";
                }
                else
                {
                    /* The value is not set. Use a default value. */
                    s = activity.getString(R.string.no_track);
                }
                // setTrackTitle also stores the text in statusText, which the Stopped branch and
                // the check above compare against no_track.
                activity.setTrackTitle(s);
            }
            else if ("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED".equals(action))
            {
                /* Nothing to do. */
            }
            else if ("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(action))
            {
                /* The audio player reported an error. Show it as the track title. */
                final String error = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the current title as it is.
                if (error != null)
                {
                    activity.setTrackTitle(error);
                }
            }
        }
    }
}
