/*
 * Reacts to the audio service's broadcasts for the activity it was built with, but only while the
 * service is playing that activity's playlist. A state change sets the play/pause buttons, seek
 * bar, elapsed time, its blinking and the title, then redraws the rows and reruns the cache-state
 * task. Position, now-playing text and error broadcasts each update one part of the screen.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio145920$AudioServiceReceiver extends BroadcastReceiver {

	final Audio145920 activity;
	
	public Audio145920$AudioServiceReceiver(Audio145920 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Broadcasts about a playlist other than the activity's are ignored entirely, whatever
		// their action.
		if (activity.isPlayingPlaylist()) {
			if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent
						.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE");
				intent.getIntExtra(
						"com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
				// PlayerState.valueOf needs the STATE extra to be an exact constant name, or it
				// throws.
				PlayerState state = PlayerState.valueOf(stateName);

				switch (state) {
				// A new track is starting: show its text, show the pause button, stop the blink so
				// the elapsed time stays visible, and reset the position to 0:00.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService
								.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					if (activity.progressTimer != null
							&& activity.timeCurrent != null) {
						activity.progressTimer.stopBlinking();
						activity.timeCurrent
								.setVisibility(View.VISIBLE);
					}

					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");

					break;
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					if (activity.progressTimer != null
							&& activity.timeCurrent != null) {
						activity.progressTimer.stopBlinking();
						activity.timeCurrent
								.setVisibility(View.VISIBLE);
					}
					break;
				// While paused the elapsed time blinks instead of staying visible.
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.progressTimer != null) {
						activity.progressTimer.startBlinking();
					}
					break;
				// The seek bar is looked up again here because onStop clears the field.
				case Stopped:
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity
								.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");

					activity.updatePlayPauseButtons(false);
					if (activity.progressTimer != null
							&& activity.timeCurrent != null) {
						activity.progressTimer.stopBlinking();
						activity.timeCurrent
								.setVisibility(View.VISIBLE);
					}
					// After a stop the title is blanked, unless it already shows the no_track
					// text, which is then kept.
					String statusText = activity.statusText;
					if (statusText != null
							&& !statusText.equals(activity
									.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				}
				BaseAdapter adapter = (BaseAdapter) activity
						.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// The cache entries follow the player's new state too.
				activity.refreshCacheState();
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED"
					.equals(action)) {
				if (activity.seekBar != null) {
					int seekPosition = intent.getIntExtra(
							"com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTime(TimeFormatter
							.format(seekPosition));
				}
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String newText = intent
						.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");
				// A missing or empty text becomes no_track. A real text is blanked while the
				// service is stopped, unless the title already shows no_track, the same rule as
				// the Stopped case above.
				if (newText != null && newText.length() != 0) {
					if (activity.audioService != null
							&& activity.audioService.getState() == PlayerState.Stopped) {
						String statusText = activity.statusText;
						if (statusText != null
								&& !statusText.equals(activity
										.getString(R.string.no_track))) {
							newText = "";
						}
					}
				} else {
					newText = activity.getString(R.string.no_track);
				}
				activity.setTrackTitle(newText);
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED".equals(action)) {
				// nothing to update on a track change
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(action)) {
				// The error message replaces the title; a broadcast without a message leaves the
				// title unchanged.
				String errorText = intent
						.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
				if (errorText != null) {
					activity.setTrackTitle(errorText);
				}
			}
		}

	}
}
