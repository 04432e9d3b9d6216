/*
 * Relays the playback service's broadcasts to the Audio145921 screen, but only while the service
 * plays that screen's playlist; any other broadcast is dropped. STATE_CHANGED sets the title, the
 * play/pause buttons, the seek bar and the time blinking for each player state, then redraws the
 * rows. POSITION_CHANGED moves the seek bar and time label, and NOW_PLAYING_TEXT_CHANGED and ERROR
 * set the title text. onStart registers it for these actions plus TRACK_CHANGED, and onStop
 * unregisters it.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio145921$AudioServiceReceiver extends BroadcastReceiver {
	final Audio145921 activity;

	public Audio145921$AudioServiceReceiver(final Audio145921 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		final Audio145921 m = this.activity;
		if (m.isPlayingPlaylist()) {
			if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action)) {
				final String playerStateName = intent
						.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE");
				intent.getIntExtra(
						"com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
				// A missing STATE extra makes valueOf throw NullPointerException and an unknown
				// name IllegalArgumentException; neither is caught here.
				final PlayerState playerState = PlayerState
						.valueOf(playerStateName);
				switch (playerState) {
				case Preparing:
					if (m.audioService != null) {
						m.setTrackTitle(m.audioService.getNowPlayingText());
					}
					Audio145921.setPlayPauseState(m, true);
					Audio145921.stopTimeBlink(m);
					if (m.seekBar != null) {
						m.seekBar.setProgress(0);
					}
					m.setCurrentTime("0:00");
					break;

				case Stopped:
					Audio145921.resetSeekBar(m);
					Audio145921.setPlayPauseState(m, false);
					Audio145921.stopTimeBlink(m);
					// A title that is already the no-track placeholder is kept; any other title is
					// blanked.
					if (m.statusText != null
							&& !m.statusText
									.equals(m
											.getString(R.string.no_track))) {
						m.setTrackTitle("");
					}
					break;

				case Playing:
					m.updateSeekBar();
					Audio145921.setPlayPauseState(m, true);
					Audio145921.stopTimeBlink(m);
					break;

				case Paused:
					Audio145921.setPlayPauseState(m, false);
					Audio145921.startTimeBlink(m);
					break;

				default:
					break;
				}
				final BaseAdapter adapter = (BaseAdapter) m
						.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// The cache entries follow the player's new state too.
				m.refreshCacheState();

			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED"
					.equals(action)) {
				if (m.seekBar != null) {
					final int seekPosition = intent.getIntExtra(
							"com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", 0);
					m.seekBar.setProgress(seekPosition);
					m.setCurrentTime(Audio145921
							.formatTime(seekPosition));
				}
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String statusText = intent
						.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");
				// An empty or missing text becomes the no-track placeholder; otherwise, with the
				// player stopped, the new text is blanked unless the current title is the
				// placeholder.
				if (statusText == null || statusText.length() == 0) {
					statusText = m.getString(R.string.no_track);

				} else if (m.audioService != null) {
					final PlayerState playerState = m.audioService
							.getState();
					if (playerState == PlayerState.Stopped && m.statusText != null
							&& !m.statusText.equals(m
									.getString(R.string.no_track))) {
						statusText = "";
					}
				}
				m.setTrackTitle(statusText);
			} else if (!"com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED".equals(action)
					&& "com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(action)) {
				// Only ERROR reaches this branch, and TRACK_CHANGED matches no branch and does
				// nothing. A missing message leaves the title alone.
				final String errorText = intent
						.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
				if (errorText != null) {
					m.setTrackTitle(errorText);
				}
			}
		}
	}
}
