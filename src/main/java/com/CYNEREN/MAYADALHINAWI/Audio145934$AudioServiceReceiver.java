/*
 * Turns the player service's broadcasts into updates of the activity's controls, and only while
 * the service is playing the activity's own playlist. A state change sets the play and pause
 * buttons, the seek bar, the current time and the blinking, then redraws the rows and restarts the
 * cache-state task. A position change moves the bar, and now-playing text and error messages go to
 * the title line. The activity creates and registers it in onStart and unregisters it in onStop,
 * so it runs only while the activity is started.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio145934$AudioServiceReceiver extends BroadcastReceiver {
    
    /**
     * The activity whose fields and views each handler reads and changes directly.
     */
    final Audio145934 activity;
    
    public Audio145934$AudioServiceReceiver(final Audio145934 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        
        if (activity.isPlayingOurPlaylist()) {
            if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action)) {
                final String playerStateStr = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE");
                intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
                // PlayerState.valueOf throws when the STATE extra is missing or names no constant,
                // so the service has to send a valid state name.
                final PlayerState playerState = PlayerState.valueOf(playerStateStr);
                switch (playerState) {
                    // A new track is starting: the title comes from the service, the pause button
                    // shows, and the bar and the time text go back to zero.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.stopProgressBlink();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    // The title is blanked unless it already shows the no-track string, so that
                    // string survives a stop.
                    case Stopped:
                        activity.resetSeekBar();
                        activity.updatePlayPauseButtons(false);
                        activity.stopProgressBlink();
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);
                        activity.stopProgressBlink();
                        break;
                    // Only the paused state starts the blinking of the current time; the three
                    // other handled states stop it.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        activity.startProgressBlink();
                        break;
                    default:
                        break;
                }
                final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // The cache entries follow the player's new state too.
                activity.refreshCacheState();
            } else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The position goes onto the same scale as the bar's max, which updateSeekBar
                    // takes from getDuration, and is shown as text through TimeFormatter.
                    final int seekPosition = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setCurrentTime(TimeFormatter.format(seekPosition));
                }
            } else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");
                // Missing or empty text becomes the no-track string. Otherwise, with the player
                // stopped and the title not already that string, the title is blanked, so "Song"
                // arriving while stopped shows an empty title.
                if (text == null || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                } else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    text = "";
                }
                activity.setTrackTitle(text);
            } else if ("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED".equals(action)) {
                // Track changes need no handling here.
            } else if ("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(action)) {
                // A missing message leaves the title as it was.
                String message = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
