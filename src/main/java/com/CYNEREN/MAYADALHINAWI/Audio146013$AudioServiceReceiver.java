/*
 * Passes playback-service broadcasts on to the activity's player controls, but only while the
 * service holds the activity's own playlist. A state change sets the play and pause buttons, the
 * seek bar, the elapsed time, the blink indicator and the title to fit that state. It then redraws
 * the list rows and restarts the cache-state task. Position, now-playing text and error broadcasts
 * each update one part of the controls directly, through the activity's package-visible fields and
 * setters.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio146013$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose fields and setters every branch writes to; onStart builds one receiver
     * per registration, and onStop unregisters it and drops it.
     */
    final Audio146013 activity;

    public Audio146013$AudioServiceReceiver(Audio146013 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The whole handler is gated on isPlayingPlaylist. With no service, or with the service
        // holding a different playlist, every broadcast is ignored and the controls stay as they
        // were.
        if (activity.isPlayingPlaylist()) {
            if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action)) {
                String playerStateStr = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE");
                intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException when the STATE extra names no
                // PlayerState, and NullPointerException when the extra is missing.
                switch (PlayerState.valueOf(playerStateStr)) {
                    // A track is loading: the title is taken from the service, the pause button
                    // shows, the seek bar and elapsed time go back to 0:00, and the blinking
                    // stops.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayButtons(true);
                        if (activity.loadingIndicator != null && activity.timeCurrent != null) {
                            activity.loadingIndicator.stopBlinking();
                            activity.timeCurrent.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    case Stopped:
                        // onStop clears the seekBar field, so this case looks the view up again
                        // before resetting it. The other cases skip the reset when the field is
                        // null.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        activity.updatePlayButtons(false);
                        if (activity.loadingIndicator != null && activity.timeCurrent != null) {
                            activity.loadingIndicator.stopBlinking();
                            activity.timeCurrent.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked only when it does not already read as the no-track
                        // text, so a no-track message survives a stop.
                        if (activity.statusText != null
                                && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // refreshSeekBar reloads the maximum, the position and the total time from
                        // the service, and posts the one-second progress updater while the service
                        // is playing.
                        activity.refreshSeekBar();
                        activity.updatePlayButtons(true);
                        if (activity.loadingIndicator != null && activity.timeCurrent != null) {
                            activity.loadingIndicator.stopBlinking();
                            activity.timeCurrent.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Paused starts the blinking, while Preparing, Stopped and Playing stop it and
                    // show the elapsed time again.
                    case Paused:
                        activity.updatePlayButtons(false);
                        if (activity.loadingIndicator != null) {
                            activity.loadingIndicator.startBlinking();
                        }
                        break;
                    default:
                        break;
                }
                BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
                // The cache entries follow the player's new state too.
                activity.refreshCacheState();
            } else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates are dropped until refreshSeekBar or the Stopped case has found
                // the seek bar view. The position is used both as progress and, formatted, as the
                // elapsed time.
                if (activity.seekBar != null) {
                    int position = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");
                // Non-empty text is blanked while the service is stopped, unless the title already
                // shows no-track. Empty or missing text becomes the no-track string.
                if (nowPlaying != null && nowPlaying.length() != 0) {
                    if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
                            && activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                } else {
                    nowPlaying = activity.getString(R.string.no_track);
                }
                activity.setTrackTitle(nowPlaying);
            } else if (!"com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED".equals(action)
                    && "com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(action)) {
                // TRACK_CHANGED is registered but excluded from this branch, so only ERROR gets
                // here. A missing message leaves the title unchanged.
                String errorMessage = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
