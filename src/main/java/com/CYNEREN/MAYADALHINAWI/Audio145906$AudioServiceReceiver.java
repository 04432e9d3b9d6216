/*
 * Turns the audio service's broadcasts into updates of the activity's controls: play and pause
 * buttons, seek bar, elapsed time and track title. Each broadcast is ignored unless
 * isPlayingThisPlaylist() is true when it arrives, so a screen showing another playlist keeps its
 * controls as they are. The receiver reads and writes the activity's package-visible fields
 * (service, seekBar, statusText) directly. onStart registers it without a handler, so onReceive
 * runs on the main thread, and onStop unregisters it.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio145906$AudioServiceReceiver extends BroadcastReceiver {
	final Audio145906 activity;

	public Audio145906$AudioServiceReceiver(Audio145906 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// This is evaluated once per broadcast. It is false while no service is bound or while the
		// service holds a different playlist.
		boolean current = activity.isPlayingThisPlaylist();

		if (current) {
			if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE");
				intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
				// valueOf throws IllegalArgumentException for a name that PlayerState does not
				// have, and NullPointerException when the STATE extra is missing.
				PlayerState state = PlayerState.valueOf(stateName);
				switch (state) {
					default:
						break;
					case Paused:
						activity.updatePlayPause(false);
						activity.pauseProgress();
						break;
					case Playing:
						activity.updateSeekBar();
						activity.updatePlayPause(true);
						activity.resumeProgress();
						break;
					// A new track is starting. The title is taken from the service, and the bar
					// and elapsed time show zero until the next position broadcast arrives.
					case Preparing:
						if (activity.service != null) {
							activity.setTrackTitle(activity.service.getNowPlayingText());
						}
						activity.updatePlayPause(true);
						activity.resumeProgress();
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeCurrent("0:00");
						break;
					// The title is blanked unless it already reads the no-track message, so that
					// message stays on screen.
					case Stopped:
						activity.resetSeekBar();
						activity.updatePlayPause(false);
						activity.resumeProgress();
						if (activity.statusText != null
								&& !activity.statusText
										.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
				}
				// The rows are redrawn after every state change, whichever state it was.
				BaseAdapter adapter = (BaseAdapter) activity
						.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED".equals(action)) {
				// Adjust the SeekBar.
				if (activity.seekBar != null) {
					int position = intent.getIntExtra(
							"com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeCurrent(TimeFormatter
							.format(position));
				}
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String text = intent
						.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the no-track message. Non-empty text is blanked while the
				// service is stopped and the title is not already that message, which matches the
				// Stopped case above.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else if (activity.service != null
						&& activity.service.getState() == PlayerState.Stopped
						&& activity.statusText != null
						&& !activity.statusText.equals(activity
								.getString(R.string.no_track))) {
					text = "";
				}
				activity.setTrackTitle(text);
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(action)) {
				String errorMessage = intent
						.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
				// A broadcast without a message leaves the current title as it is.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
