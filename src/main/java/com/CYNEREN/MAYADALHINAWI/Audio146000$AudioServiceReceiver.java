/*
 * Mirrors the audio service's broadcasts in the activity's player controls. A state change resets
 * or resumes the seek bar, time label, play/pause buttons, blinking ticker and title, then redraws
 * the rows and reruns the cache-state task. Position broadcasts move the seek bar, and text or
 * error broadcasts rewrite the title. Every broadcast is ignored unless the activity's playlist is
 * the one the service holds, and the receiver reads and writes the activity's package-private
 * fields directly.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio146000$AudioServiceReceiver extends BroadcastReceiver {
	final Audio146000 activity;

	public Audio146000$AudioServiceReceiver(Audio146000 audio) {
		activity = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Only react while our playlist is the one being played
		if (!activity.isPlayingPlaylist()) {
			return;
		}

		if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action)) {
			String stateName = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE");
			int extraType = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
			// valueOf throws if the STATE extra is missing or names no PlayerState constant, so
			// the sender must always put a valid constant name here.
			PlayerState state = PlayerState.valueOf(stateName);
			switch (state) {
				case Stopped:
					// onStop nulls the seek bar reference, so it is looked up again before being
					// reset to zero.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					activity.updatePlayPauseButtons(false);
					// Stopping the blink and forcing the label visible keeps the elapsed time
					// steady, whatever the blink left it showing.
					if ((activity.progressTicker != null) && (activity.timeCurrent != null)) {
						activity.progressTicker.stopBlinking();
						activity.timeCurrent.setVisibility(View.VISIBLE);
					}
					String statusText = activity.statusText;
					// The title is blanked on stop only when it shows real text. A title already
					// set to the no-track string keeps that placeholder.
					if ((statusText != null) && (!statusText.equals(activity.getString(R.string.no_track)))) {
						activity.setTrackTitle("");
					}
					break;
				case Preparing:
					String nowPlaying = "";
					// Preparing shows the service's now-playing text and the pause button at once,
					// before any position has been reported.
					if (activity.audioService != null) {
						nowPlaying = activity.audioService.getNowPlayingText();
						activity.setTrackTitle(nowPlaying);
					}
					activity.updatePlayPauseButtons(true);
					if ((activity.progressTicker != null) && (activity.timeCurrent != null)) {
						activity.progressTicker.stopBlinking();
						activity.timeCurrent.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				case Playing:
					// updateSeekBar rereads the duration and position from the service and posts
					// the progress updater while the service is playing.
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					if ((activity.progressTicker != null) && (activity.timeCurrent != null)) {
						activity.progressTicker.stopBlinking();
						activity.timeCurrent.setVisibility(View.VISIBLE);
					}
					break;
				case Paused:
					// Pause keeps the last position on screen and only starts the ticker blinking.
					activity.updatePlayPauseButtons(false);
					if (activity.progressTicker != null) {
						activity.progressTicker.startBlinking();
					}
					break;
			}
			BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
			// The cache entries follow the player's new state too.
			activity.refreshCacheState();
		} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED".equals(action)) {
			// Position reports that arrive before the seek bar has been found are dropped. The
			// next updateSeekBar reads the position from the service anyway.
			if (activity.seekBar != null) {
				int position = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(position);
				String timeText = TimeFormatter.format(position);
				activity.setCurrentTime(timeText);
			}
		} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// A missing or empty text falls back to the no-track string. A non-empty text is still
			// blanked while the service is stopped and the title shows something other than that
			// string, which matches the Stopped branch.
			String newTitle = activity.getString(R.string.no_track);
			String titleExtra = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");
			if ((titleExtra != null) && (titleExtra.length() != 0)) {
				newTitle = titleExtra;
				if (activity.audioService != null) {
					PlayerState state = activity.audioService.getState();
					if ((state == PlayerState.Stopped) && (activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
						newTitle = "";
					}
				}
			}
			activity.setTrackTitle(newTitle);
		} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED".equals(action)) {
		} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(action)) {
			String message = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
			if (message != null) {
				activity.setTrackTitle(message);
			}
		}
	}
}
