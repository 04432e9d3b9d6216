/*
 * Mirrors the audio service's broadcasts in the activity's playback controls, but only while the
 * activity's playlist is the one the service is playing. State changes drive the play/pause
 * buttons, seek bar, time label, blinking indicator and title. Position, now-playing text and
 * error broadcasts update the seek bar and title. It reads and writes the activity's fields
 * directly.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio145911$AudioServiceReceiver extends BroadcastReceiver {
	final Audio145911 activity;
	public Audio145911$AudioServiceReceiver(Audio145911 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Only care about state changes if this activity/playlist is playing
		String action = intent.getAction();
		// This is false while the service is unbound or no playlist is loaded, so every broadcast
		// is dropped until both exist.
		if (activity.isPlayingThisPlaylist()) {
			if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action)) {
				String str = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE");
				intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws if the state extra is missing or names no PlayerState.
				PlayerState state = PlayerState.valueOf(str);
				switch (state) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					// Passing true shows the pause button only if this playlist is still the
					// service's.
					activity.updatePlayPauseButtons(true);
					if (activity.progressIndicator != null &&
						activity.currentTimeView != null) {
						activity.progressIndicator.stopBlinking();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					if (activity.progressIndicator != null &&
						activity.currentTimeView != null) {
						activity.progressIndicator.stopBlinking();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
				case Paused:
					// Passing false always shows the play button and hides the pause button.
					activity.updatePlayPauseButtons(false);
					if (activity.progressIndicator != null) {
						activity.progressIndicator.startBlinking();
					}
					break;
				case Stopped:
					// The activity's onStop clears seekBar, so this case looks it up again before
					// resetting it.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.progressIndicator != null &&
						activity.currentTimeView != null) {
						activity.progressIndicator.stopBlinking();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					// The title is blanked only when it isn't already the no-track text, so that
					// text stays.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				default:
					break;
				}
				// The rows are redrawn after each state change so they show the current track's
				// state.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int pos = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(pos);
					activity.setCurrentTime(TimeFormatter.format(pos));
				}
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");
				// A missing or empty text becomes the no-track string. A real text is blanked when
				// the service is stopped, unless the title already reads no-track.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null) {
						PlayerState playerState = activity.audioService.getState();
						if (playerState == PlayerState.Stopped) {
							if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
								text = "";
							}
						}
					}
				}
				activity.setTrackTitle(text);
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
				// A null message leaves the current title in place.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
