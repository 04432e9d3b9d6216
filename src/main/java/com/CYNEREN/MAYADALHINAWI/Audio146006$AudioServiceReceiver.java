/*
 * Updates the activity's transport buttons, seek bar, time labels and title line from the audio
 * service's broadcasts. Nothing changes unless isPlayingCurrentPlaylist says the service holds the
 * activity's own list. The action string then picks a branch, and STATE_CHANGED also switches on
 * the PlayerState named in its STATE extra. A receiver registered through registerReceiver without
 * a handler runs on the main thread, which is where these view updates happen.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * This helper enables us to set the play/pause buttons' display states correctly.
 */
public class Audio146006$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity registers this receiver in onStart and unregisters it in onStop, so this
     * reference is held only between the two.
     */
    final Audio146006 activity;
    
    public Audio146006$AudioServiceReceiver(Audio146006 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Every broadcast, including position and error reports, is dropped while the service is
        // playing some other list.
        if (activity.isPlayingCurrentPlaylist()) {
            if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE");
                intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold the exact name of a PlayerState constant; valueOf
                // throws on a null or unknown name.
                switch (PlayerState.valueOf(stateName)) {
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        // Preparing passes true, so the pause button shows, and the bar and the
                        // time label restart at 0:00 for the new track.
                        Audio146006.showPlayPauseButtons(activity, true);
                        Audio146006.stopProgressBlink(activity);
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                        
                    case Stopped:
                        // Stopped resets the bar, shows the play button and ends any blink.
                        Audio146006.resetSeekBar(activity);
                        Audio146006.showPlayPauseButtons(activity, false);
                        Audio146006.stopProgressBlink(activity);
                        if (activity.statusText != null) {
                            // The title is blanked unless it already shows the no_track
                            // placeholder, so the placeholder stays visible.
                            if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
                                activity.setTrackTitle("");
                            }
                        }
                        break;
                        
                    case Playing:
                        Audio146006.debugPlayback();
                        activity.updateSeekBar();
                        Audio146006.showPlayPauseButtons(activity, true);
                        Audio146006.stopProgressBlink(activity);
                        break;
                        
                    case Paused:
                        Audio146006.showPlayPauseButtons(activity, false);
                        // Paused shows the play button and starts the blink of the current-time
                        // label.
                        Audio146006.startProgressBlink(activity);
                        break;

                    default:
                        break;
                }
                // Every state change redraws the rows so each row's icon matches the new state.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged(); // prompt re-display of current icon
                }
            } else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // A missing extra gives 0; the same value sets the bar and, through
                    // formatTime, the label, so both use the service's units.
                    int seekPosition = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setCurrentTime(Audio146006.formatTime(seekPosition));
                } else {
                    Audio146006.debugPosition();
                }
            } else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Audio146006.debugNowPlaying();
                String nowPlayingText = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");
                // Missing or empty text shows the no_track string. Otherwise, when the service is
                // stopped, the text becomes "" unless the title already shows no_track. Example:
                // stopped, with the title "Song" shown, clears the title.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
                    if (activity.statusText != null) {
                        if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
                            nowPlayingText = "";
                        }
                    }
                }
                activity.setTrackTitle(nowPlayingText);
            } else if ("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do.
            } else if ("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
                // A broadcast with no message keeps the current title.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
