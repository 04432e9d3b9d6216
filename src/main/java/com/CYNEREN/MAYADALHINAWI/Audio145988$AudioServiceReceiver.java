/*
 * Turns the audio service's broadcasts into updates of this playlist screen's controls. onStart
 * builds it with the activity and registers it, and any broadcast is ignored unless the service is
 * playing this same playlist. STATE_CHANGED sets the play/pause buttons, the time blink and the
 * seek bar, then redraws the rows and reruns the cache-state task. POSITION_CHANGED moves the seek
 * bar and time label, while NOW_PLAYING_TEXT_CHANGED and ERROR rewrite the title line.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio145988$AudioServiceReceiver extends BroadcastReceiver {
	final Audio145988 activity;

	public Audio145988$AudioServiceReceiver(Audio145988 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Without this check, a broadcast about another playlist's playback would move this
		// screen's seek bar and buttons.
		if (activity.isPlayingThisPlaylist()) {
			if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE");
				intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
				// valueOf throws IllegalArgumentException for a name that is not a PlayerState
				// constant, and NullPointerException if the STATE extra is missing.
				PlayerState state = PlayerState.valueOf(stateName);
				switch (state) {
					case Preparing:
						if (activity.audioService != null) activity.setTrackTitle(activity.audioService.getNowPlayingText());
						Audio145988.setPlayPauseButtons(activity, true);
						Audio145988.stopTimeBlink(activity);
						if (activity.seekBar != null) activity.seekBar.setProgress(0);
						activity.setCurrentTime("0:00");
						break;
					case Playing:
						Audio145988.isRefreshOnPlayEnabled();
						activity.refreshSeekBar();
						Audio145988.setPlayPauseButtons(activity, true);
						Audio145988.stopTimeBlink(activity);
						break;
					case Paused:
						Audio145988.setPlayPauseButtons(activity, false);
						Audio145988.startTimeBlink(activity);
						break;
					case Stopped:
						Audio145988.resetSeekBar(activity);
						Audio145988.setPlayPauseButtons(activity, false);
						Audio145988.stopTimeBlink(activity);
						// After a stop the title is blanked, but a title that already shows the
						// no-track string is left as it is.
						if (activity.statusText != null && !activity.statusText.equals(
								activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					default:
						break;
				}
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
				// The cache entries follow the player's new state too.
				activity.refreshCacheState();
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing extra gives 0, which puts the bar and the time label back at the
					// start.
					int position = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(Audio145988.formatTime(position));
				} else {
					Audio145988.isSeekBarWarningEnabled();
				}
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Audio145988.isNowPlayingUpdateEnabled();
				String nowPlayingText = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");
				String trackTitle;
				// A null or empty text shows the no-track string. A real text that arrives while
				// the service is stopped gives an empty title, unless the title already shows the
				// no-track string.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					trackTitle = activity.getString(R.string.no_track);
				} else {
					trackTitle = nowPlayingText;
					if (activity.audioService != null &&
							activity.audioService.getState() == PlayerState.Stopped &&
							activity.statusText != null && !activity.statusText.equals(
							activity.getString(R.string.no_track))) {
						trackTitle = "";
					}
				}
				activity.setTrackTitle(trackTitle);
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
