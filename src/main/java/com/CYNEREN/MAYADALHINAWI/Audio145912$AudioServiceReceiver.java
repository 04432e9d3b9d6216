/*
 * Turns AudioService broadcasts into updates on the owning Audio145912 screen. Every action is
 * ignored unless isPlayingPlaylist() says the service holds this screen's playlist. STATE_CHANGED
 * maps the PlayerState name to play/pause buttons, seek bar, clock blinking and title, then
 * redraws the rows and reruns the cache-state task. POSITION_CHANGED moves the seek bar and clock,
 * while NOW_PLAYING_TEXT_CHANGED and ERROR set the title text. The activity registers this
 * receiver in onStart and unregisters it in onStop.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio145912$AudioServiceReceiver extends BroadcastReceiver {
    final Audio145912 activity;

    /**
     * Keeps the activity so each broadcast can reach its package-private fields (audioService,
     * seekBar, statusText) and helper methods directly.
     */
    public Audio145912$AudioServiceReceiver(Audio145912 audioActivity) {
        this.activity = audioActivity;
    }

    @Override
    public void onReceive(Context context, Intent state) {
        String action = state.getAction();
        if (this.activity.isPlayingPlaylist()) {
            if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = state.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE");
                state.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
                // valueOf needs the exact enum name, so a missing or unknown STATE extra makes it
                // throw instead of falling to default.
                switch (PlayerState.valueOf(stateName)) {
                    case Preparing:
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        // Passing true shows the pause button, since isPlayingPlaylist already
                        // held on entry; the clock restarts at 0:00 for the new track.
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.stopProgressBlink();
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTime("0:00");
                        break;
                    case Stopped:
                        this.activity.resetSeekBar();
                        this.activity.updatePlayPauseButtons(false);
                        this.activity.stopProgressBlink();
                        // The title is blanked after a stop unless it already shows the no_track
                        // text, so that placeholder stays visible.
                        if (this.activity.statusText != null
                                && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        this.activity.refreshSeekBar();
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.stopProgressBlink();
                        break;
                    case Paused:
                        this.activity.updatePlayPauseButtons(false);
                        // Paused is the only state that starts the clock blinking; each other
                        // handled state stops it.
                        this.activity.startProgressBlink();
                        break;
                    default:
                        break;
                }
                BaseAdapter listAdapter = (BaseAdapter) this.activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
                // The cache entries follow the player's new state too.
                this.activity.refreshCacheState();
            } else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED".equals(action)) {
                if (this.activity.seekBar != null) {
                    int position = state.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = state.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");
                // Null or empty text shows no_track. Non-empty text is blanked while the service
                // is stopped and the title is not already no_track, matching the Stopped branch
                // above, e.g. a stopped player reporting "Song" leaves the title "".
                if (nowPlaying != null && nowPlaying.length() != 0) {
                    if (this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped
                            && this.activity.statusText != null
                            && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                } else {
                    nowPlaying = this.activity.getString(R.string.no_track);
                }
                this.activity.setTrackTitle(nowPlaying);
            } else if (!"com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED".equals(action)
                    && "com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(action)) {
                String errorMessage = state.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    this.activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
