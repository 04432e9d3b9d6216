/*
 * Turns the audio service's broadcasts into updates on the list screen, and ignores all of them
 * unless the service holds the screen's playlist. State changes set the title, buttons, seek bar
 * and time blinking, then redraw rows and rerun the cache-state task. Position changes move the
 * seek bar and time, and text changes and errors replace the title line.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class AudioServiceReceiver extends BroadcastReceiver {
	final Audio146014 screen;

	public AudioServiceReceiver(Audio146014 screen) {
		super();
		this.screen = screen;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (screen.isOurPlaylistPlaying()) {
			if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent
						.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE");
				intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
				// valueOf throws if the state extra is missing or not a PlayerState name.
				switch (PlayerState.valueOf(stateName)) {
				case Preparing:
					if (screen.audioService != null) {
						screen.setTrackTitle(screen.audioService
								.getNowPlayingText());
					}
					screen.updatePlayPauseButtons(true);
					screen.startProgressIndicator();
					if (screen.seekBar != null) {
						screen.seekBar.setProgress(0);
					}
					screen.setCurrentTime("0:00");
					break;

				// The title is blanked unless it already reads no_track.
				case Stopped:
					screen.resetSeekBar();
					screen.updatePlayPauseButtons(false);
					screen.startProgressIndicator();
					if (screen.statusText != null
							&& !screen.statusText.equals(screen
									.getString(R.string.no_track))) {
						screen.setTrackTitle("");
					}
					break;

				case Playing:
					screen.updateSeekBar();
					screen.updatePlayPauseButtons(true);
					screen.startProgressIndicator();
					break;

				case Paused:
					screen.updatePlayPauseButtons(false);
					screen.stopProgressIndicator();
					break;

				default:
					break;
				}
				BaseAdapter adapter = (BaseAdapter) screen.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// The cache entries follow the player's new state too.
				screen.refreshCacheState();
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED".equals(action)) {
				if (screen.seekBar != null) {
					int newPosition = intent.getIntExtra(
							"com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", 0);
					screen.seekBar.setProgress(newPosition);
					screen.setCurrentTime(TimeFormatter.format(newPosition));
				}
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String text = intent
						.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");
				// Empty text shows no_track; text arriving while the service is stopped and the
				// title is not no_track is blanked instead.
				if (text == null || text.length() == 0) {
					text = screen.getString(R.string.no_track);
				} else if (screen.audioService != null
						&& screen.audioService.getState() == PlayerState.Stopped
						&& screen.statusText != null
						&& !screen.statusText.equals(screen
								.getString(R.string.no_track))) {
					text = "";
				}
				screen.setTrackTitle(text);
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED".equals(action)) {

			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(action)) {
				String text = intent
						.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
				if (text != null) {
					screen.setTrackTitle(text);
				}
			}
		}
	}
}
