/*
 * Updates Audio145909's playlist screen from the audio service's broadcasts, and does so only
 * while that screen is playing a playlist. A state change sets the seek bar, the play/pause
 * buttons, the blinking progress indicator and the title, then redraws the list rows and refreshes
 * the cache state. Position, now-playing text and error broadcasts each update one part of the
 * screen, and a track change updates nothing.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio145909$AudioServiceReceiver extends BroadcastReceiver {
	final Audio145909 activity;
	
	public Audio145909$AudioServiceReceiver(Audio145909 _activity) {
		super();
		activity = _activity;
	}

	@Override
	public void onReceive(Context context, Intent _intent) {
		String action = _intent.getAction();
		// Any broadcast that arrives while no playlist is playing is dropped, whatever its action.
		if (activity.isPlayingPlaylist()) {
			if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action)) {
				String state = _intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE");
				_intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
				// Enum valueOf throws when the state extra is missing or names no PlayerState
				// constant, so the sender must always put a valid name.
				PlayerState playerState = PlayerState.valueOf(state);
				switch (playerState) {
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						if (activity.progressIndicator != null && activity.timeCurrentView != null) {
							// Preparing, Stopped and Playing all stop the blink and show the
							// current time; only Paused starts blinking.
							activity.progressIndicator.stopBlinking();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeCurrent("0:00");
						break;
					case Stopped:
						// The seek bar may not have been looked up yet, so Stopped finds it by id
						// to make sure the reset to zero reaches it.
						if (activity.seekBar == null) {
							activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeCurrent("0:00");
						activity.updatePlayPauseButtons(false);
						if (activity.progressIndicator != null && activity.timeCurrentView != null) {
							activity.progressIndicator.stopBlinking();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						// The title is cleared only when it is not already the no-track text, so
						// that placeholder stays shown.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					case Playing:
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						if (activity.progressIndicator != null && activity.timeCurrentView != null) {
							activity.progressIndicator.stopBlinking();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);
						if (activity.progressIndicator != null) {
							activity.progressIndicator.startBlinking();
						}
						break;
					default:
						break;
				}
				// Coming after the switch, the row redraw runs for every state, including those
				// the switch skips.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// The cache entries follow the player's new state too.
				activity.refreshCacheState();
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing position extra reads as 0, which moves the bar to the start and
					// the clock to the zero time.
					int position = _intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeCurrent(TimeFormatter.format(position));
				}
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String trackLabel = _intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");
				// A missing or empty text falls back to the no-track label rather than leaving a
				// blank title.
				if (trackLabel == null || trackLabel.length() == 0) {
					trackLabel = activity.getString(R.string.no_track);
				} 
				/*
				 *  If there's track text but the service is stopped,
				 *  clear the title.
				 */
				else if ((activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) &&
						activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					trackLabel = "";
				}
				activity.setTrackTitle(trackLabel);
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to update on a track change
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(action)) {
				String errorMessage = _intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
