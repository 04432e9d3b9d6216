/*
 * Passes the audio service's player broadcasts on to the activity given to the constructor. All
 * work sits behind isPlayingPlaylist(), so broadcasts about a playlist other than the activity's
 * change nothing. A state change sets the play/pause buttons, the blinking of the elapsed time and
 * the seek bar, then redraws the rows and reruns the cache-state task. Position, now-playing text
 * and error broadcasts each update one part of the display. onStart registers it and onStop
 * unregisters it.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio145972$AudioServiceReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		String s = intent.getAction();
		if (activity.isPlayingPlaylist()) {
			if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(s)) {
				String state = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE");
				intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
				// PlayerState.valueOf throws NullPointerException when the STATE extra is missing,
				// and IllegalArgumentException for a name that is not a PlayerState constant.
				switch (PlayerState.valueOf(state)) {
				// A new track starts at 0:00. setPlayingButtons(true) shows pause here because
				// isPlayingPlaylist() already held.
				case Preparing:
					if (activity.audioService != null)
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					Audio145972.setPlayingButtons(activity, true);
					Audio145972.startProgressIndicator(activity);
					if (activity.seekBar != null)
						activity.seekBar.setProgress(0);
					activity.setTimeCurrent("0:00");
					break;
				case Stopped:
					Audio145972.resetSeekBar(activity);
					Audio145972.setPlayingButtons(activity, false);
					Audio145972.startProgressIndicator(activity);
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
						activity.setTrackTitle("");
					break;
				case Playing: {
					Audio145972 audio = activity;
					Audio145972.playingFlag();
					activity.updateSeekBar();
					Audio145972.setPlayingButtons(activity, true);
					Audio145972.startProgressIndicator(activity);
					break;
				}
				case Paused:
					Audio145972.setPlayingButtons(activity, false);
					Audio145972.pauseProgressIndicator(activity);
					break;
				default:
					break;
				}
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
				// The cache entries follow the player's new state too.
				activity.refreshCacheState();
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED".equals(s)) {
				// Without a seek bar the position is dropped. The next updateSeekBar looks the bar
				// up again and reads the position from the service.
				if (activity.seekBar != null) {
					int position = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeCurrent(Audio145972.formatTime(position));
				} else {
					Audio145972 audio = activity;
					Audio145972.positionFlag();
				}
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(s)) {
				Audio145972 audio = activity;
				Audio145972.nowPlayingFlag();
				String text = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");
				// Example: "" becomes the no_track text. A real title that arrives while the
				// service is Stopped becomes "", unless the title already shows no_track.
				if (text != null && text.length() != 0) {
					if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track)))
						text = "";
				} else {
					text = activity.getString(R.string.no_track);
				}
				activity.setTrackTitle(text);
			} else if (!"com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED".equals(s)
					&& "com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(s)) {
				// Only ERROR reaches this branch. TRACK_CHANGED is registered but matches no
				// branch, so it changes nothing.
				String message = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
				if (message != null)
					activity.setTrackTitle(message);
			}
		}
	}

	final Audio145972 activity;

	public Audio145972$AudioServiceReceiver(Audio145972 audio145972) {
		super();
		activity = audio145972;
	}
}
