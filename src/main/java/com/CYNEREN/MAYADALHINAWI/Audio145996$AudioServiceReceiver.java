/*
 * Mirrors the audio service's broadcasts onto the activity's player controls, but only while
 * isPlayingPlaylist holds, that is, while the bound service has the activity's own playlist.
 * STATE_CHANGED sets the play and pause buttons, the seek bar and the blinking indicator for each
 * player state, then redraws the rows and reruns the cache-state task. POSITION_CHANGED moves the
 * seek bar and the current time, and NOW_PLAYING_TEXT_CHANGED and ERROR rewrite the title line
 * through setTrackTitle. The activity creates and registers it in onStart and unregisters it in
 * onStop.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio145996$AudioServiceReceiver extends BroadcastReceiver {
    final Audio145996 activity;

    public Audio145996$AudioServiceReceiver(Audio145996 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Drops every broadcast when no service is bound or the service holds another playlist, so
        // playback started elsewhere does not move these controls.
        if (this.activity.isPlayingPlaylist()) {
            if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE");
                intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
                // Enum.valueOf needs an exact constant name: a missing STATE extra throws
                // NullPointerException and an unknown name throws IllegalArgumentException.
                PlayerState state = PlayerState.valueOf(stateName);
                switch (state) {
                    case Preparing:
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }

                        // Passing true shows the pause button, because isPlayingPlaylist was just
                        // found true; position and time then restart at 0 and 0:00.
                        Audio145996.updatePlayPauseFor(this.activity, true);
                        Audio145996.stopLoadingIndicator(this.activity);

                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }

                        this.activity.setTimeCurrent("0:00");
                        break;
                    case Stopped:
                        Audio145996.resetSeekBar(this.activity);
                        Audio145996.updatePlayPauseFor(this.activity, false);
                        Audio145996.stopLoadingIndicator(this.activity);

                        // Clears the title on stop unless it already shows the no_track
                        // placeholder, which is left in place.
                        if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        Audio145996.isSeekBarUpdateEnabled();
                        // updateSeekBar reads duration and position from the service and, while it
                        // plays, posts progressUpdater one second later.
                        this.activity.updateSeekBar();
                        Audio145996.updatePlayPauseFor(this.activity, true);
                        Audio145996.stopLoadingIndicator(this.activity);
                        break;
                    case Paused:
                        Audio145996.updatePlayPauseFor(this.activity, false);
                        Audio145996.startLoadingIndicator(this.activity);
                        break;
                    default:
                        break;
                }

                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // The cache entries follow the player's new state too.
                this.activity.refreshCacheState();
            } else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED".equals(action)) {
                if (this.activity.seekBar != null) {
                    // The extra defaults to 0, so a broadcast without it rewinds the bar and shows
                    // formatTime(0).
                    int currentSeekPosition = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(currentSeekPosition);
                    this.activity.setTimeCurrent(Audio145996.formatTime(currentSeekPosition));
                } else {
                    Audio145996.isPositionLoggingEnabled();
                }
            } else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Audio145996.isNowPlayingUpdateEnabled();
                String nowPlayingText = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");
                // An empty or missing text becomes the no_track string. A non-empty text is
                // blanked instead when the service is stopped and the title line shows something
                // other than that placeholder; if the line shows the placeholder, the new text
                // replaces it.
                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    if (this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped
                            && this.activity.statusText != null
                            && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                } else {
                    nowPlayingText = this.activity.getString(R.string.no_track);
                }
                this.activity.setTrackTitle(nowPlayingText);
            } else if (!"com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED".equals(action)) {
                // TRACK_CHANGED falls through here with no change; an ERROR broadcast shows its
                // message on the title line only when the extra is present.
                if ("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                        this.activity.setTrackTitle(errorMessage);
                    }
                }
            }
        }

    }
}
