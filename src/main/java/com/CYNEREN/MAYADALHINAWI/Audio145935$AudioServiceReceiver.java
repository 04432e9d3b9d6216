/*
 * Mirrors the playback service's broadcasts into the playlist screen's controls. It acts only
 * while the activity's playlist is the one the service holds. A state change sets the play and
 * pause buttons, the loading blink, the seek bar and the title. The rows are then redrawn and the
 * cache-state task is run again. Position, now-playing text and error broadcasts each update one
 * view or the title. The receiver keeps no state of its own and reads and writes the activity's
 * fields directly.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio145935$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The screen whose views and fields every branch below reads and writes.
     */
    final Audio145935 activity;

    public Audio145935$AudioServiceReceiver(Audio145935 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Every broadcast is dropped unless the service is bound and holds the same playlist as
        // the activity, since isCurrentPlaylistPlaying needs both references and a matching
        // playlist.
        if (activity.isCurrentPlaylistPlaying()) {
            if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE");
                intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
                // valueOf needs the STATE extra to hold an exact PlayerState constant name; a
                // missing or unknown name throws before any view is touched.
                switch(PlayerState.valueOf(stateName)) {
                case Playing:
                    activity.updateSeekBar();
                    activity.updatePlayPauseButtons(true);
                    // Blinking stops and the current-time label comes back only when both views
                    // exist, so a half-built screen is left alone.
                    if (activity.loadingIndicator != null && activity.currentTimeView != null) {
                        activity.loadingIndicator.stopBlinking();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    break;
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    if (activity.loadingIndicator != null) {
                        activity.loadingIndicator.startBlinking();
                    }
                    break;
                case Stopped:
                    // The seek bar is looked up again here because onStop clears the cached
                    // reference.
                    if (activity.seekBar == null) {
                    	activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                    }
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTimeText("0:00");
                    activity.updatePlayPauseButtons(false);
                    if (activity.loadingIndicator != null && activity.currentTimeView != null) {
                        activity.loadingIndicator.stopBlinking();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    // The title is blanked only if it does not already read the no-track text, so
                    // that message survives a stop.
                    if (activity.statusText != null && 
                    		!activity.statusText.equals(activity.getString(R.string.no_track))) {
                    	activity.setTrackTitle("");
                    }
                    break;
                case Preparing:
                    // Preparing shows the service's now-playing text ahead of playback, and the
                    // buttons already show pause because true is passed.
                    if (activity.audioService != null) {
                    	activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    if (activity.loadingIndicator != null && activity.currentTimeView != null) {
                        activity.loadingIndicator.stopBlinking();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTimeText("0:00");
                    break;
                default:
                    break;
                }
                // After any state, the rows are redrawn so per-row state markers follow the
                // player.
                BaseAdapter adapter = (BaseAdapter)
                		activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // The cache entries follow the player's new state too.
                activity.refreshCacheState();
            } else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED".equals(action)) {
                // Positions are dropped while no seek bar is cached. The same millisecond value
                // drives both the bar and the label.
                if (activity.seekBar != null) {
                    int position = intent.getIntExtra(
                            "com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText(Audio145935.formatTime(position));
                }
            } else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            	String text = intent.getStringExtra(
                        "com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");
            	// A missing or empty text falls back to the no-track string.
            	if (text == null || text.length() == 0) {
            		text = activity.getString(R.string.no_track);
            	} else {
            		// While the player is stopped, a real title is replaced by an empty one unless
            		// the title already reads the no-track text, matching what the Stopped case
            		// does.
            		if (activity.audioService != null && 
            				activity.audioService.getState() == PlayerState.Stopped &&
            				(activity.statusText != null && 
            				!activity.statusText.equals(activity.getString(R.string.no_track)))) {
            			text = "";
            		}
                }
            	activity.setTrackTitle(text);
            } else if (!"com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED".equals(action)
                    && "com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
                // A missing message leaves the current title as it is.
                if (status != null) {
                    activity.setTrackTitle(status);
                }
            }
        }
    }
}
