/*
 * Mirrors playback-service broadcasts onto the controls of the Audio146011 activity it holds, and
 * ignores every broadcast while that service is not playing the activity's own playlist. A state
 * change switches the play and pause buttons, the seek bar and the position blink, then redraws
 * the rows and reruns the cache-state task. Position changes move the seek bar and time,
 * now-playing text sets the title, and an error message replaces the title.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives broadcasts from the playback service about the state of the
 * player
 */
 public class Audio146011$AudioServiceReceiver extends BroadcastReceiver {
		final Audio146011 audio;

		public Audio146011$AudioServiceReceiver(final Audio146011 audioActivity) {
			audio = audioActivity;
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if (audio.isPlayingPlaylist()) {
				if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action)) {
					final String stateName = intent
							.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE");
					intent.getIntExtra(
							"com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
					// The STATE extra must hold the name of a PlayerState constant, because
					// valueOf throws for a missing or unknown name.
					final PlayerState newState = PlayerState
							.valueOf(stateName);
					switch (newState) {
					// A preparing track starts again at position 0 and "0:00". The true flag shows
					// the pause button, since this branch only runs while this playlist is
					// playing.
					case Preparing:
						if (audio.audioService != null) {
							audio.setTrackTitle(audio.audioService
									.getNowPlayingText());
						}
						audio.updatePlayPauseButtons(true);
						audio.stopProgressBlink();
						if (audio.seekBar != null) {
							audio.seekBar.setProgress(0);
						}
						audio.setTimeCurrent("0:00");
						break;
					case Playing:
						// Update the seek bar and GUI
						audio.refreshSeekBar();
						audio.updatePlayPauseButtons(true);
						audio.stopProgressBlink();
						break;
					case Paused:
						audio.updatePlayPauseButtons(false);
						audio.startProgressBlink();
						break;
					case Stopped:
						audio.resetSeekBar();
						audio.updatePlayPauseButtons(false);
						audio.stopProgressBlink();
						// Stopping clears the title unless it shows the no_track text, so that "no
						// track" message stays on screen.
						if ((audio.statusText != null)
								&& !audio.statusText
										.equals(audio.getString(R.string.no_track))) {
							audio.setTrackTitle("");
						}
						break;
					default:
						break;
					}

					// Update the data displayed in the list items
					final BaseAdapter adapter = (BaseAdapter) audio
							.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					// The cache entries follow the player's new state too.
					audio.refreshCacheState();
				} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED".equals(action)) {
					if (audio.seekBar != null) {
						// A missing SEEK_POSITION extra counts as 0. The same value sets the seek
						// bar and the formatted time.
						final int position = intent.getIntExtra(
								"com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", 0);
						audio.seekBar.setProgress(position);
						audio.setTimeCurrent(TimeFormatter
								.format(position));
					}
				} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED"
						.equals(action)) {
					String trackTitle = intent
							.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");
					// Empty or missing text falls back to no_track. Text sent while the service is
					// stopped is blanked unless the title already shows no_track, which keeps this
					// in line with the Stopped case.
					if ((trackTitle != null)
							&& (trackTitle.length() != 0)) {
						if ((audio.audioService != null)
								&& (audio.audioService.getState() == PlayerState.Stopped)
								&& (audio.statusText != null)
								&& !audio.statusText.equals(audio.getString(R.string.no_track))) {
							trackTitle = "";
						}
					} else {
						trackTitle = audio.getString(R.string.no_track);
					}
					audio.setTrackTitle(trackTitle);
				} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(action)) {
					final String errorMessage = intent
							.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
					if (errorMessage != null) {
						audio.setTrackTitle(errorMessage);
					}
				}
			}
		}
}
