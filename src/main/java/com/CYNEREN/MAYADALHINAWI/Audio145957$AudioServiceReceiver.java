/*
 * Mirrors the audio service's broadcasts into the activity's player controls, and does so only
 * while isPlayingThisPlaylist holds; every broadcast about another playlist is dropped. A state
 * change sets the buttons, the blink and the seek bar by PlayerState, then redraws the list rows
 * and restarts the cache-state task. Position broadcasts move the seek bar and the elapsed time.
 * Now-playing text and error broadcasts replace the title line through setTrackTitle, which also
 * records the statusText that the checks below compare.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio145957$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * Set once by the constructor; each update goes through this activity's fields and helpers.
     */
    final Audio145957 activity;


    public Audio145957$AudioServiceReceiver(Audio145957 activity)
    {
        this.activity = activity;
    }


    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();
        if (this.activity.isPlayingThisPlaylist() == true) {
            if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE");
                intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
                // STATE must hold a PlayerState constant name: Enum.valueOf throws
                // IllegalArgumentException for any other name and NullPointerException when the
                // extra is missing.
                PlayerState state = PlayerState.valueOf(stateName);

                switch (state) {
                    // A track is being prepared: its title comes from the bound service, the pause
                    // button shows, blinking stops, and the seek bar and elapsed time go back to
                    // zero until positions arrive.
                    case Preparing: {
                        if (this.activity.audioService != null) {
                            String title = this.activity.audioService.getNowPlayingText();
                            this.activity.setTrackTitle(title);
                        }
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.stopProgressBlink();
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTimeText("0:00");
                        break;
                    }
                    case Stopped: {
                        String title = "";
                        this.activity.resetSeekBar();
                        this.activity.updatePlayPauseButtons(false);
                        this.activity.stopProgressBlink();

                        // The title is blanked only when it is not already the no-track text, so
                        // that message stays visible after playback stops.
                        if ((this.activity.statusText != null) && (this.activity.statusText.equals(this.activity.getString(R.string.no_track)) == false)) {
                            this.activity.setTrackTitle(title);
                        }
                        break;
                    }
                    case Playing: {
                        this.activity.updateSeekBar();
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.stopProgressBlink();
                        break;
                    }
                    // A paused track shows the play button and makes the elapsed time blink;
                    // Playing and Preparing stop that blink again.
                    case Paused:
                        this.activity.updatePlayPauseButtons(false);
                        this.activity.startProgressBlink();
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
                // seekBar stays null until updateSeekBar or resetSeekBar looks it up, and onStop
                // clears it, so positions that arrive outside that window are dropped.
                if (this.activity.seekBar != null) {
                    int position = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText(Audio145957.formatTime(position));
                }
            } else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String title = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");
                // A missing or empty text falls back to the no-track string. A real title is
                // blanked instead while the service is stopped, unless the title line already
                // shows the no-track text, which matches the Stopped case above.
                if ((title == null) || (title.length() == 0)) {
                    title = this.activity.getString(R.string.no_track);
                } else {
                    if ((this.activity.audioService != null) && (this.activity.audioService.getState() == PlayerState.Stopped) && (this.activity.statusText != null) && (this.activity.statusText.equals(this.activity.getString(R.string.no_track)) == false)) {
                        title = "";
                    }
                }
                this.activity.setTrackTitle(title);
            } else if ("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the current title alone.
                if (errorMessage != null) {
                    this.activity.setTrackTitle(errorMessage);
                }
            }
        }
    }

}
