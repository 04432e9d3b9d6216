/*
 * Turns audio service broadcasts into screen updates on the activity given to its constructor,
 * reading and writing that activity's package-visible fields. Every action is ignored unless the
 * service is playing the activity's own playlist. STATE_CHANGED sets the buttons, seek bar, time
 * blinking and title for the new PlayerState, then redraws the rows and reruns the cache-state
 * task. POSITION_CHANGED moves the seek bar and time, NOW_PLAYING_TEXT_CHANGED and ERROR set the
 * title, and TRACK_CHANGED is accepted but does nothing.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio145950$AudioServiceReceiver extends BroadcastReceiver {
	final Audio145950 audio;

	public Audio145950$AudioServiceReceiver(final Audio145950 audio) {
		this.audio = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (audio.isPlayingCurrentPlaylist()) {
			if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE");
				intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
				// The STATE extra must be the exact name of a PlayerState constant, because
				// valueOf throws for a missing or unknown name.
				switch (PlayerState.valueOf(state)) {
					// A track being prepared starts from zero, so the seek bar and time are reset
					// and the pause button is shown early.
					case Preparing:
						if (audio.audioService != null) {
							audio.setTrackTitle(audio.audioService.getNowPlayingText());
						}
						audio.updatePlayPauseButtons(true);
						audio.stopTimeBlinking();
						if (audio.seekBar != null) {
							audio.seekBar.setProgress(0);
						}
						audio.setCurrentTime("0:00");
						break;
					case Playing:
						audio.updateSeekBar();
						audio.updatePlayPauseButtons(true);
						audio.stopTimeBlinking();
						break;
					case Paused:
						audio.updatePlayPauseButtons(false);
						audio.startTimeBlinking();
						break;
					case Stopped:
						audio.resetProgress();
						audio.updatePlayPauseButtons(false);
						audio.stopTimeBlinking();
						// The title is cleared unless it already shows the no-track text, so that
						// message stays visible after a stop.
						if (audio.statusText != null && audio.statusText.equals(audio.getString(R.string.no_track)) == false) {
							audio.setTrackTitle("");
						}
						break;
					default:
						break;
				}
				BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// The cache entries follow the player's new state too.
				audio.refreshCacheState();
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED".equals(action)) {
				if (audio.seekBar != null) {
					int seekPosition = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", 0);
					audio.seekBar.setProgress(seekPosition);
					audio.setCurrentTime(TimeFormatter.format(seekPosition));
				}
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");
				// A null or empty text becomes the no-track string.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = audio.getString(R.string.no_track);
				} else {
					// While the service is stopped, real text is replaced by an empty title unless
					// the title already reads no-track.
					if (audio.audioService != null && audio.audioService.getState() == PlayerState.Stopped && audio.statusText != null && audio.statusText.equals(audio.getString(R.string.no_track)) == false) {
						nowPlayingText = "";
					}
				}
				audio.setTrackTitle(nowPlayingText);
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED".equals(action)) {
				// Track changes need no handling here.
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					audio.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
