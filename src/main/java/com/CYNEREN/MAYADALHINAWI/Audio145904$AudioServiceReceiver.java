/*
 * Turns player broadcasts into changes on the owning activity's play and pause buttons, seek bar,
 * time texts and status line. Every broadcast is ignored unless the activity reports that the
 * service holds its playlist. A state change also redraws the list rows and reruns the cache-state
 * task, while position, text and error broadcasts each touch one view.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Handles broadcasts from the {@link AudioService}: state changes, position
 * changes, changes of the now playing text and errors. These are only handled
 * while the service is playing this activity's playlist.
 * 
 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
 */
public class Audio145904$AudioServiceReceiver extends BroadcastReceiver {
	final Audio145904 activity;

	public Audio145904$AudioServiceReceiver(final Audio145904 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(final Context context, final Intent broadcast) {
		final String action = broadcast.getAction();

		if (this.activity.isPlayingThisPlaylist() == true) {
			if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action)) {
				final String state = broadcast.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE");
				broadcast.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);

				// valueOf throws on a missing or unknown STATE extra, so the sender has to put a
				// PlayerState name in every STATE_CHANGED broadcast.
				switch (PlayerState.valueOf(state)) {
				case Preparing:
					if (activity.audioService != null)
						activity.setStatusText(activity.audioService.getNowPlayingText());

					// Passing true shows the pause button, since updatePlayPauseButtons also
					// checks that this playlist is the one playing.
					Audio145904.setPlayPauseButtons(activity, true);
					Audio145904.stopTimeBlinking(activity);
					if (activity.seekBar != null)
						activity.seekBar.setProgress(0);
					activity.setCurrentTimeText("0:00");
					break;
				case Stopped:
					Audio145904.resetSeekBar(activity);
					Audio145904.setPlayPauseButtons(activity, false);
					Audio145904.stopTimeBlinking(activity);

					// A stop clears the status line unless it already shows the no-track text, so
					// that message stays on screen.
					if (activity.statusText != null && activity.statusText.equals(activity.getString(
							R.string.no_track)) == false)
					{
						activity.setStatusText("");
					}
					break;
				case Playing:
					Audio145904.updatesSeekBar();
					// While the service is playing, updateSeekBar posts the seek bar updater again
					// one second later, which keeps the bar moving.
					activity.updateSeekBar();
					Audio145904.setPlayPauseButtons(activity, true);
					Audio145904.stopTimeBlinking(activity);
					break;
				case Paused:
					Audio145904.setPlayPauseButtons(activity, false);
					Audio145904.startTimeBlinking(activity);
					break;
				default:
					break;
				}
				final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
				// The cache entries follow the player's new state too.
				activity.refreshCacheState();
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED".equals(action)) {
				// seekBar is null after onStop clears it, and then the position is dropped.
				if (activity.seekBar != null) {
					final int seekPosition = broadcast.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTimeText(Audio145904.formatTime(seekPosition));
				} else
					Audio145904.logsPositionChanges();
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Audio145904.showsNowPlayingText();
				String status = broadcast.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");

				// Empty or null text shows the no-track string. Any other text is blanked while
				// the service is Stopped, unless the status already shows the no-track text.
				if (status == null || status.length() == 0) {
					status = activity.getString(R.string.no_track);
				} else if (activity.audioService != null && activity.audioService.getState() == 
						PlayerState.Stopped && activity.statusText != null && !activity
								.statusText.equals(activity.getString(R.string.no_track)))
					status = "";
				activity.setStatusText(status);
			} else if (!"com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED".equals(action)
					&& "com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(action)) {
				final String msg = broadcast.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
				if (msg != null) activity.setStatusText(msg);
			}
		}
	}
}
