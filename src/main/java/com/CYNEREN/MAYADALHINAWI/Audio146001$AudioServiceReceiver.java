/*
 * Turns player-service broadcasts into updates on the parent list screen, and acts only while that
 * screen's playlist is the one the service holds. A state change sets the play and pause buttons,
 * the seek bar, the time label and its blinking, then redraws the rows and reruns the cache-state
 * task. Position, now-playing and error broadcasts each update a single view. Views and the
 * service are reached through fields of the activity passed to the constructor, and those fields
 * are checked for null before use.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio146001$AudioServiceReceiver extends BroadcastReceiver {
	final Audio146001 activity;
	public Audio146001$AudioServiceReceiver(Audio146001 parentActivity) {
		super();
		activity = parentActivity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
    	// Broadcasts about another playlist are dropped, so this screen's controls do not follow
    	// playback of a playlist that some other screen handed to the service.
    	if (activity.isPlayingThisPlaylist()) {
			if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE");
				intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
				// valueOf throws IllegalArgumentException for an unknown name and
				// NullPointerException when the STATE extra is missing, so every STATE_CHANGED
				// sender must put a PlayerState name.
				switch (PlayerState.valueOf(stateName)) {
					case Preparing:
						// The service field is empty until a bind completes; in that case the
						// title is left as it was.
						if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
                        activity.updatePlayPauseButtons(true);
                        // Paused starts the ticker blinking. Stopping the blink alone could leave
                        // the label in a hidden phase, so it is also set visible.
                        if (activity.ticker != null && activity.timeCurrent != null) {
                            activity.ticker.stopBlinking();
                            activity.timeCurrent.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
						break;
					case Playing:
						activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);
                        if (activity.ticker != null && activity.timeCurrent != null) {
                            activity.ticker.stopBlinking();
                            activity.timeCurrent.setVisibility(View.VISIBLE);
                        }
						break;
					case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.ticker != null) {
                        	activity.ticker.startBlinking();
                        }
						break;
					case Stopped:
                        // onStop clears the seek bar field, so it is looked up again here before
                        // it is reset to 0.
                        if (activity.seekBar == null) {
                        	activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
						}
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.ticker != null && activity.timeCurrent != null) {
                            activity.ticker.stopBlinking();
                            activity.timeCurrent.setVisibility(View.VISIBLE);
                        }
						
						// Clear the track title unless it already shows the no-track text
        				if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
        					activity.setTrackTitle("");
        				}
						break;
					default:
						break;
				}
				// Rows show per-track play state, so they are redrawn after every state change,
				// whichever case ran.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// The cache entries follow the player's new state too.
				activity.refreshCacheState();
			}
			else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The position is in the same units as the seek bar's max, which updateSeekBar
					// takes from the service duration, and TimeFormatter turns the same number
					// into the label text.
					int position = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
	                activity.setCurrentTime(TimeFormatter.format(position));
				}
			}
			else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlaying = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");
				// A null or empty text shows the no_track string instead of a blank title.
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null
					&& activity.audioService.getState() == PlayerState.Stopped
					&& activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					// The service has stopped, so blank the title instead of showing stale text
					nowPlaying = "";
				}
				activity.setTrackTitle(nowPlaying);
			}
			else if (!"com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED".equals(action)
					&& "com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(action)) {
				String exceptionMessage = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
				// A missing message leaves the current title in place.
				if (exceptionMessage != null) {
					activity.setTrackTitle(exceptionMessage);
				}
			}
    	}
	}
}
