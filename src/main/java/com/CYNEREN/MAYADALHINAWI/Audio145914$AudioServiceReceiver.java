/*
 * Turns the audio service's playback broadcasts into screen updates on the owning Audio145914.
 * Every action is ignored unless isPlayingThisPlaylist holds, so broadcasts about another playlist
 * change nothing here. A state change sets the play and pause buttons, the blinking time label,
 * the seek bar and the title, then redraws the rows. Position changes move the seek bar and the
 * time label. Text changes and errors replace the title line.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio145914$AudioServiceReceiver extends BroadcastReceiver {
	final Audio145914 activity;

	public Audio145914$AudioServiceReceiver(final Audio145914 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (activity.isPlayingThisPlaylist()) {
			if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action)) {
				final String stateString = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE");
				intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
				// valueOf throws IllegalArgumentException for a name that matches no PlayerState
				// constant, and NullPointerException when the STATE extra is missing.
				final PlayerState state = PlayerState.valueOf(stateString);
				switch (state) {
					case Preparing: {
						if (activity.audioService != null)
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						activity.updatePlayPauseButtons(true);
						// Stopping the blink and forcing the time label visible are done together,
						// so a label hidden mid-blink does not stay hidden.
						if (activity.loadingIndicator != null && activity.currentTimeView != null) {
							activity.loadingIndicator.stopBlinking();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar != null)
							activity.seekBar.setProgress(0);
						activity.setCurrentTime("0:00");
						break;
					}
					// Paused is the only state that starts the blink on the time label; Preparing,
					// Playing and Stopped each stop it again.
					case Paused: {
						activity.updatePlayPauseButtons(false);
						if (activity.loadingIndicator != null)
							activity.loadingIndicator.startBlinking();
						break;
					}
					case Playing: {
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						if (activity.loadingIndicator != null && activity.currentTimeView != null) {
							activity.loadingIndicator.stopBlinking();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						break;
					}
					case Stopped: {
						// onStop clears the cached seek bar, so it is looked up again here before
						// being reset to zero.
						if (activity.seekBar == null)
							activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
						if (activity.seekBar != null)
							activity.seekBar.setProgress(0);
						activity.setCurrentTime("0:00");
						activity.updatePlayPauseButtons(false);
						if (activity.loadingIndicator != null && activity.currentTimeView != null) {
							activity.loadingIndicator.stopBlinking();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						// The title is blanked only when it is not already the no-track text, so
						// that message survives a stop.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
							activity.setTrackTitle("");
						break;
					}
				}
				// Rows are redrawn after every state, whichever branch ran, so the playing or
				// paused marker in the list follows the player.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
				// The cache entries follow the player's new state too.
				activity.refreshCacheState();
			}
			else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The position goes straight into the seek bar's progress, whose maximum
					// updateSeekBar sets from the service's duration, so both use one unit;
					// updates are dropped while no seek bar is cached.
					final int position = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
				}
			}
			else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");
				// Missing or empty text shows the no-track string. Otherwise, if the service
				// reports Stopped, the title is blanked, unless it already reads the no-track
				// string, in which case the new text is kept.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null)
					if (!activity.statusText.equals(activity.getString(R.string.no_track)))
						nowPlayingText = "";
				activity.setTrackTitle(nowPlayingText);
			}
			else if ("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do
			}
			else if ("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(action)) {
				// A missing error message leaves the current title as it is.
				final String errorMessage = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
				if (errorMessage != null)
					activity.setTrackTitle(errorMessage);
			}
		}
	}
}
