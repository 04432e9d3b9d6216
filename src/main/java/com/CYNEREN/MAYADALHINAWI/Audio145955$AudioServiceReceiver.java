/*
 * Turns the playback service's broadcasts into updates of the activity's controls, and drops all
 * of them unless the service is playing the activity's own playlist. A state change sets the
 * buttons, seek bar, time text and blinking indicator for that state, then redraws the rows and
 * reruns the cache-state task. Position changes move the seek bar and time text, now-playing
 * changes set the title, and error broadcasts show their message as the title.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio145955$AudioServiceReceiver extends BroadcastReceiver {

	final Audio145955 activity;

	public Audio145955$AudioServiceReceiver(Audio145955 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (activity.isPlayingThisPlaylist())
			if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent
						.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE");
				intent.getIntExtra(
						"com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
				// valueOf throws if the STATE extra is missing or names no PlayerState.
				switch (PlayerState.valueOf(stateName)) {
				case Preparing:
					if (activity.audioService != null)
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					Audio145955.setPlayPauseButtons(activity, true);
					Audio145955.stopProgressIndicator(activity);
					if (activity.seekBar != null)
						activity.seekBar.setProgress(0);
					activity.setTimeCurrent("0:00");
					break;
				case Stopped:
					Audio145955.resetSeekBar(activity);
					Audio145955.setPlayPauseButtons(activity, false);
					Audio145955.stopProgressIndicator(activity);
					// A stop blanks the title unless it already shows the no_track text.
					if (activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track)))
						activity.setTrackTitle("");
					break;
				case Playing: {
					Audio145955 audio = activity;
					Audio145955.isSeekBarRefreshEnabled();
					// Reading the seek bar again restarts the periodic position updates while
					// playing.
					activity.refreshSeekBar();
					Audio145955.setPlayPauseButtons(activity, true);
					Audio145955.stopProgressIndicator(activity);
					break;
				}
				case Paused:
					Audio145955.setPlayPauseButtons(activity, false);
					// Paused shows play and starts the blinking time indicator.
					Audio145955.startProgressIndicator(activity);
					break;
				default:
					break;
				}
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
				// The cache entries follow the player's new state too.
				activity.refreshCacheState();
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED"
					.equals(action)) {
				if (activity.seekBar != null) {
					int currentPosition = intent.getIntExtra(
							"com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(currentPosition);
					activity.setTimeCurrent(Audio145955.formatTime(currentPosition));
				} else {
					Audio145955 audio = activity;
					Audio145955.isPositionLoggingEnabled();
				}
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				Audio145955 audio = activity;
				Audio145955.isNowPlayingUpdateEnabled();
				String title = intent
						.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");
				// A non-empty title is blanked if the service is stopped and the title does not
				// already read no_track; a null or empty one becomes the no_track text.
				if (title != null && title.length() != 0) {
					if (activity.audioService != null
							&& activity.audioService.getState() == PlayerState.Stopped
							&& activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track)))
						title = "";
				} else
					title = activity.getString(R.string.no_track);
				activity.setTrackTitle(title);
			} else if (!"com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED".equals(action)
					&& "com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(action)) {
				String message = intent
						.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
				if (message != null)
					activity.setTrackTitle(message);
			}
	}

}
