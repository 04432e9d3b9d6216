/*
 * Turns the player service's broadcasts into screen updates on the activity it is built with, but
 * only while that activity's playlist is the one the service holds; otherwise every broadcast is
 * dropped. A state change sets the title, the play and pause buttons, the seek bar, the current
 * time and the blinking progress indicator for the new state, then redraws the rows and reruns the
 * cache-state task. Position changes move the seek bar and time label, title changes set the title
 * line, and error broadcasts show their message as the title. The receiver reads and writes the
 * activity's package-visible fields directly, such as seekBar, currentTimeView and statusText.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio145937$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views and fields each broadcast updates; set once in the constructor.
     */
    final Audio145937 activity;

    public Audio145937$AudioServiceReceiver(Audio145937 act) {
        super();
        activity = act;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // When the service plays some other playlist, its broadcasts say nothing about this
        // screen, so all of them are ignored.
        if (activity.isPlayingPlaylist()) {
            if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action)) {
                // The state extra must hold a PlayerState constant name; valueOf throws if the
                // extra is missing or names no constant.
                PlayerState state = PlayerState.valueOf(intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE"));
                intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
                switch (state) {
                    // Preparing a new track: show its title and the pause button, stop the
                    // blinking, and reset the seek bar and time to zero.
                    case Preparing:
                        if (activity.audioService != null)
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());

                        activity.updatePlayButtons(true);
                        if (activity.progressIndicator != null && activity.currentTimeView != null) {
                            activity.progressIndicator.stopBlinking();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null)
                            activity.seekBar.setProgress(0);
                        activity.setCurrentTime("0:00");
                        break;
                    // Playing: updateSeekBar refills the bar from the service and schedules the
                    // position ticker while the service plays.
                    case Playing:
                        activity.updateSeekBar();
                        activity.updatePlayButtons(true);
                        if (activity.progressIndicator != null && activity.currentTimeView != null) {
                            activity.progressIndicator.stopBlinking();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Paused: show the play button and start blinking the indicator, leaving the
                    // position where it is.
                    case Paused:
                        activity.updatePlayButtons(false);
                        if (activity.progressIndicator != null)
                            activity.progressIndicator.startBlinking();
                        break;
                    case Stopped:
                        // onStop clears the seek bar field, so it may need looking up again before
                        // it is reset.
                        if (activity.seekBar == null)
                            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                        if (activity.seekBar != null)
                            activity.seekBar.setProgress(0);
                        activity.setCurrentTime("0:00");
                        activity.updatePlayButtons(false);
                        if (activity.progressIndicator != null && activity.currentTimeView != null) {
                            activity.progressIndicator.stopBlinking();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked only when it holds real text; a null status or the
                        // no-track text is left as it is.
                        if (activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track)))
                            ;
                        else
                            activity.setTrackTitle("");
                        break;
                    default:
                        break;
                }
                // Show which song is currently playing
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                // The cache entries follow the player's new state too.
                activity.refreshCacheState();
            } else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The position uses the same unit as the service duration that updateSeekBar
                    // sets as the bar's maximum; a missing extra gives 0.
                    int position = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String title;
                title = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");
                // A missing or empty title shows the no-track text instead.
                if (title == null || title.length() == 0)
                    title = activity.getString(R.string.no_track);
                else {
                    if (activity.audioService != null) {
                        PlayerState state = activity.audioService.getState();
                        // With the player stopped, a real title is blanked as in the Stopped case,
                        // unless the status is null or already the no-track text.
                        if (state == PlayerState.Stopped) {
                            if (activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track)))
                                ;
                            else
                                title = "";
                        }
                    }
                }
                activity.setTrackTitle(title);
            } else if ("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
                // Without a message the title is left unchanged.
                if (error != null)
                    activity.setTrackTitle(error);
            }
        }
    }
}
