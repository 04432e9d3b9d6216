/*
 * Turns the audio service's broadcasts into updates of the activity's player strip, but only while
 * the service's playlist is the one the activity shows. A state change sets the play and pause
 * buttons, the blinking time, the seek bar and the title, then redraws the rows and reruns the
 * cache-state task. A position change moves the seek bar and the time text, and a text change or
 * an error message sets the title. The activity is given at construction; it registers this
 * receiver in onStart and unregisters it in onStop.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio145939$AudioServiceReceiver extends BroadcastReceiver {
	final Audio145939 activity;
	public Audio145939$AudioServiceReceiver(Audio145939 activity) {
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action;
		String stateValue;
		String nowPlayingText;
		String errorMessage;
		
		action = intent.getAction();
		// Broadcasts from a service that plays some other playlist are dropped whole, so the strip
		// never shows another list's progress.
		if (activity.isPlayingThisPlaylist()) {
			if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action)) {
				stateValue = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE");
				intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
				
				// valueOf throws for a name outside PlayerState and for a missing STATE extra, so
				// every STATE_CHANGED broadcast must carry a valid state name.
				PlayerState state = PlayerState.valueOf(stateValue);
				switch (state) {
				// A track being prepared is shown as playing from the start: the pause button
				// shows, blinking stops, and the seek bar and time go back to 0:00.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					Audio145939.setPlayPauseButtons(activity, true);
					Audio145939.stopBlinking(activity);
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				// On stop the title is emptied unless it is null or already shows the no-track
				// text, which is kept.
				case Stopped:
					Audio145939.resetPosition(activity);
					Audio145939.setPlayPauseButtons(activity, false);
					Audio145939.stopBlinking(activity);
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					Audio145939.isStateLogged();
					activity.updateSeekBar();
					Audio145939.setPlayPauseButtons(activity, true);
					Audio145939.stopBlinking(activity);
					break;
				// Pausing keeps the position and makes the current time blink through the
				// activity's ProgressIndicator.
				case Paused:
					Audio145939.setPlayPauseButtons(activity, false);
					Audio145939.startBlinking(activity);
					break;
				default:
					// Do nothing.
				}

				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// The cache entries follow the player's new state too.
				activity.refreshCacheState();
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED".equals(action)) {
				// The activity nulls seekBar in onStop, so a position report that arrives after
				// that changes nothing.
				if (activity.seekBar != null) {
					int seekPosition = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTime(Audio145939.formatTime(seekPosition));
				} else {
					Audio145939.isSeekLogged();
				}
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Audio145939.isTextLogged();
				nowPlayingText = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");
				// A missing or empty text shows the no-track string; a real text becomes an empty
				// title while the service is stopped, unless the title already shows no-track.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null 
							&& activity.audioService.getState() == PlayerState.Stopped) {
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							nowPlayingText = "";
						}
					}
				}
				activity.setTrackTitle(nowPlayingText);
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to update.
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(action)) {
				// A broadcast without a message leaves the current title in place.
				errorMessage = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
		

	}
}
