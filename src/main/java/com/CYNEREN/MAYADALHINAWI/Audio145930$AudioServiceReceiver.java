/*
 * Turns the playback service's broadcasts into updates of the list activity. State changes set the
 * play and pause buttons, the seek bar, the time label and the title. Position broadcasts move the
 * seek bar, now-playing text sets the title, and error broadcasts show their message in the title.
 * The receiver keeps the activity passed to its constructor and works only through that activity's
 * fields and helpers, reading service state through activity.audioService.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Playback broadcasts are ignored unless this list is the service's current playlist. An unknown
 * state name makes PlayerState.valueOf throw. Preparing shows the title and pause button at
 * position zero. Stopped resets the bar. Paused makes the time blink. Every state change redraws
 * the rows and reruns the cache-state task.
 */
public class Audio145930$AudioServiceReceiver extends BroadcastReceiver {

    final Audio145930 activity;

    /**
     * onStart creates this receiver with the activity itself and registers it for the playback
     * broadcasts.
     */
    public Audio145930$AudioServiceReceiver(Audio145930 audio) {
        super();
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (activity.isCurrentPlaylist()) {
            if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action)) {
                String newState = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE");
                intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
                // A missing STATE extra gives null, and valueOf then throws NullPointerException.
                switch (PlayerState.valueOf(newState)) {
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        // Shows the pause button; access$3900 checks isCurrentPlaylist again, and
                        // that check holds here.
                        Audio145930.access$3900(activity, true);
                        // Stops any pause blink and makes the time label visible again, so a blink
                        // cannot leave it hidden.
                        Audio145930.access$6100(activity);
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    case Stopped:
                        // Zeroes the seek bar and the time, and looks the seek bar up again if
                        // onStop dropped it.
                        Audio145930.access$6500(activity);
                        Audio145930.access$3900(activity, false);
                        Audio145930.access$6100(activity);
                        // The title is cleared unless it already reads no_track, so the no_track
                        // text stays on screen while stopped.
                        if (activity.statusText != null
                                && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing: {
                        Audio145930 outerActivity = activity;
                        Audio145930.access$3300();
                        // Re-reads the duration and position from the service and, while playing,
                        // posts the one-second progress ticker again.
                        activity.updateSeekBar();
                        Audio145930.access$3900(activity, true);
                        Audio145930.access$6100(activity);
                        break;
                    }
                    case Paused:
                        Audio145930.access$3900(activity, false);
                        Audio145930.access$6800(activity);
                        break;
                    default:
                        break;
                }
                // Redraws the rows so the current track's row shows the new state.
                BaseAdapter baseadapter = (BaseAdapter) activity.getListAdapter();
                if (baseadapter != null) {
                    baseadapter.notifyDataSetChanged();
                }
                // The cache entries follow the player's new state too.
                activity.refreshCacheState();
            } else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The position is in the seek bar's own units and goes through TimeFormatter
                    // for the label.
                    int position = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(Audio145930.access$3000(position));
                } else {
                    // Without a seek bar the position is dropped.
                    Audio145930 outerActivity = activity;
                    Audio145930.access$4000();
                }
            } else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Audio145930 outerActivity = activity;
                Audio145930.access$4400();
                String nowPlayingText = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");
                // Non-empty text is blanked while the service is stopped and the title does not
                // read no_track. For example, a stopped player whose title shows a track name gets
                // "" and not the new text. Null or empty text becomes no_track.
                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
                            && activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                } else {
                    nowPlayingText = activity.getString(R.string.no_track);
                }
                activity.setTrackTitle(nowPlayingText);
            } else if (!"com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED".equals(action)
                    && "com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(action)) {
                // Only ERROR reaches this point; a TRACK_CHANGED broadcast matches no branch and
                // changes nothing. A null message leaves the title as it is.
                String message = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
