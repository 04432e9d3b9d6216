/*
 * Turns the audio service's broadcasts into updates on the activity's controls. A state change
 * sets the play and pause buttons, the seek bar, the time blink and the title, then redraws the
 * rows and reruns the cache-state task. A position change moves the seek bar and the time label.
 * Now-playing text and error messages set the title. Every broadcast is dropped unless the service
 * is playing the activity's own playlist. onStart creates and registers this receiver, and onStop
 * unregisters it.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio145954$AudioServiceReceiver extends BroadcastReceiver {
    final Audio145954 activity;

    public Audio145954$AudioServiceReceiver(Audio145954 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // This check comes first, so a broadcast about another playlist changes nothing on this
        // screen, not even the title.
        if (!activity.isPlayingThisPlaylist()) return;

        if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action)) {
            String stateName = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE");
            intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
            // The STATE extra must hold the exact name of a PlayerState constant, because valueOf
            // accepts nothing else.
            PlayerState state = PlayerState.valueOf(stateName);
            switch (state) {
                // A new track is starting. The title comes from the service, pause is shown,
                // blinking stops and the position restarts at 0:00.
                case Preparing: {
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    Audio145954.showPlayPause(activity, true);
                    Audio145954.stopTimeBlink(activity);
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTime("0:00");
                    break;
                }

                // The title is blanked only when it shows something other than no_track. A
                // no_track message therefore stays visible after a stop.
                case Stopped: {
                    Audio145954.resetSeekBar(activity);
                    Audio145954.showPlayPause(activity, false);
                    Audio145954.stopTimeBlink(activity);
                    if (activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;
                }

                // Playing reloads max, position and both time labels through updateSeekBar and
                // stops any pause blink.
                case Playing: {
                    Audio145954.logsPlayback();
                    activity.updateSeekBar();
                    Audio145954.showPlayPause(activity, true);
                    Audio145954.stopTimeBlink(activity);
                    break;
                }

                // Paused keeps the current time blinking until a later Preparing, Playing or
                // Stopped state calls stopTimeBlink.
                case Paused: {
                    Audio145954.showPlayPause(activity, false);
                    Audio145954.startTimeBlink(activity);
                    break;
                }

                default: {
                    break;
                }
            }
            // Rows are redrawn after every handled state, so highlights and icons follow the
            // player.
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // The cache entries follow the player's new state too.
            activity.refreshCacheState();
        } else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED".equals(action)) {
            if (activity.seekBar != null) {
                // With no seek bar the position is dropped, because the label and the bar are
                // updated together.
                int currentOffset = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", 0);
                activity.seekBar.setProgress(currentOffset);
                activity.setCurrentTime(Audio145954.formatPosition(currentOffset));
            } else {
                Audio145954.logsPosition();
            }
        } else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            Audio145954.logsNowPlaying();
            String nowPlaying = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");
            // Null or empty text becomes no_track. Non-empty text is blanked when the service is
            // stopped and the title shows something else. This is the same rule as the Stopped
            // case, so a late text broadcast cannot bring back a stale title.
            if (nowPlaying == null || nowPlaying.length() == 0) {
                nowPlaying = activity.getString(R.string.no_track);
            } else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
                    && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                nowPlaying = "";
            }
            activity.setTrackTitle(nowPlaying);
        } else if ("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED".equals(action)) {
        } else if ("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(action)) {
            String errorMessage = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
            // A broadcast without a message leaves the current title as it is.
            if (errorMessage != null) {
                activity.setTrackTitle(errorMessage);
            }
        }
    }
}
