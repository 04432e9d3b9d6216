/*
 * Updates the activity's player controls from the audio service's broadcasts, and only while the
 * service holds the same playlist the activity shows. STATE_CHANGED switches on the PlayerState
 * named in its STATE extra to set the play and pause buttons, seek bar, elapsed time, blinking and
 * title, then redraws the list rows. POSITION_CHANGED moves the seek bar, NOW_PLAYING_TEXT_CHANGED
 * sets the title and ERROR shows its message there. The activity's package-visible fields are read
 * and written directly; onStop nulls some of those views, so each is checked before use.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio145991$AudioServiceReceiver extends BroadcastReceiver {
	final Audio145991 activity;
	public Audio145991$AudioServiceReceiver(Audio145991 outer) {
		activity = outer;
	}
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts that arrive while the service plays another playlist are dropped entirely,
		// errors included.
		boolean isCurrentPlaylist = activity.isPlayingThisPlaylist();
		if (isCurrentPlaylist) {
			if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action)) {
				String playerState = intent
						.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE");
				intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE",
						0);
				// A missing STATE extra makes valueOf throw NullPointerException and an unknown
				// name throws IllegalArgumentException, so every STATE_CHANGED sender must set it.
				PlayerState state = PlayerState.valueOf(playerState);
				switch (state) {
				// Preparing already shows the pause button and the service's title, and resets
				// position to 0:00 so the previous track's time is not left on screen.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					if ((activity.progressIndicator != null)
							&& (activity.timeCurrentView != null)) {
						activity.progressIndicator.stopBlinking();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeCurrent("0:00");
					break;
				case Stopped:
					// onStop nulls seekBar, so it is looked up again here before being reset.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity
								.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeCurrent("0:00");
					activity.updatePlayPauseButtons(false);
					if ((activity.progressIndicator != null)
							&& (activity.timeCurrentView != null)) {
						activity.progressIndicator.stopBlinking();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					// The title is cleared on stop unless it already reads no_track, so that
					// placeholder stays visible.
					if ((activity.statusText != null)
							&& (!activity.statusText.equals(activity
									.getString(R.string.no_track)))) {
						activity.setTrackTitle("");
					}
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.progressIndicator != null) {
						activity.progressIndicator.startBlinking();
					}
					break;
				case Playing:
					// updateSeekBar reads duration and position from the service and, while
					// playing, schedules the one-second updater.
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					if ((activity.progressIndicator != null)
							&& (activity.timeCurrentView != null)) {
						activity.progressIndicator.stopBlinking();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					break;
				}
				// Rows are redrawn after every handled state so they reflect the new player state.
				BaseAdapter adapter = (BaseAdapter) activity
						.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED"
					.equals(action)) {
				// With no seek bar, which is the case after onStop until updateSeekBar runs again,
				// the elapsed time label is not updated either; a missing SEEK_POSITION counts as
				// 0.
				if (activity.seekBar != null) {
					int newPosition = intent.getIntExtra(
							"com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION",
							0);
					activity.seekBar.setProgress(newPosition);
					activity.setTimeCurrent(TimeFormatter.format(newPosition));
				}
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String text = intent
						.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");
				// Missing or empty text shows no_track. Non-empty text becomes "" while the
				// service is stopped, unless the title already reads no_track; for example stopped
				// with the title "Song" clears it, but with the title no_track the new text is
				// shown.
				if ((text == null) || (text.length() == 0)) {
					text = activity.getString(R.string.no_track);
				} else {
					if ((activity.audioService != null)
							&& (activity.audioService.getState() == PlayerState.Stopped)) {
						if ((activity.statusText != null)
								&& (!activity.statusText.equals(activity
										.getString(R.string.no_track)))) {
							text = "";
						}
					}
				}
				activity.setTrackTitle(text);
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(action)) {
				String errorMessage = intent
						.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
				// An ERROR without a message leaves the title as it is.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
