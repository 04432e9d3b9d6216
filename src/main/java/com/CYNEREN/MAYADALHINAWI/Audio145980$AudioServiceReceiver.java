/*
 * Passes the audio service's broadcasts on to the activity given to its constructor, but only
 * while that activity's playlist is the one the service holds. State broadcasts switch the
 * play/pause buttons, seek bar and time blinking, then redraw the list rows. Position broadcasts
 * move the seek bar and elapsed time. Text and error broadcasts set the track title. The activity
 * registers it in onStart and unregisters it in onStop.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio145980$AudioServiceReceiver extends BroadcastReceiver {

	final Audio145980 activity;

	public Audio145980$AudioServiceReceiver(Audio145980 a) {
		activity = a;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// When another playlist is playing, every action is ignored, so this screen's controls
		// never show someone else's track.
		if (activity.isPlayingPlaylist()) {
			if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent
						.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE");
				intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
				// valueOf needs the STATE extra to be the exact name of a PlayerState constant; a
				// missing extra or an unknown name throws instead of reaching the switch.
				PlayerState state = PlayerState.valueOf(stateName);
				switch (state) {
				// A new track is starting, so the title comes from the service when it is bound,
				// the pause button is shown, and the seek bar and elapsed time restart at zero.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService
								.getNowPlayingText());
					}
					Audio145980.showPlayPauseState(activity, true);
					Audio145980.stopTimeBlink(activity);

					if (activity.seekBar != null)
						activity.seekBar.setProgress(0);
					activity.setCurrentTime("0:00");

					break;
				// The title is blanked only if it is not already the no_track text, so a "no
				// track" message survives a stop.
				case Stopped:
					Audio145980.resetSeekBar(activity);
					Audio145980.showPlayPauseState(activity, false);
					Audio145980.stopTimeBlink(activity);

					if ((activity.statusText != null)
							&& (!activity.statusText
									.equals(activity
											.getString(R.string.no_track)))) {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					Audio145980.isStateTraceEnabled();
					activity.updateSeekBar();

					Audio145980.showPlayPauseState(activity, true);
					Audio145980.stopTimeBlink(activity);
					break;
				// Paused shows the play button and starts the elapsed-time blink, which the
				// Preparing, Stopped and Playing cases stop again.
				case Paused:
					Audio145980.showPlayPauseState(activity, false);
					Audio145980.startTimeBlink(activity);

					break;
				default:
					break;
				}

				// Each state change redraws the rows, since the adapter can show per-row play
				// state.
				BaseAdapter ba = (BaseAdapter) activity.getListAdapter();
				if (ba != null)
					ba.notifyDataSetChanged();
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED"
					.equals(action)) {
				// The seek bar is only moved if the activity has already found it; until then
				// position broadcasts change nothing.
				if (activity.seekBar != null) {
					int position = intent
							.getIntExtra(
									"com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION",
									0);

					activity.seekBar.setProgress(position);

					String time = Audio145980.formatTime(position);

					activity.setCurrentTime(time);
				} else {
					Audio145980.isPositionTraceEnabled();
				}
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				Audio145980.isNowPlayingTraceEnabled();
				String nowPlayingText = intent
						.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");

				// While the service is stopped, any non-empty text is replaced by an empty title
				// unless the title already reads no_track. An empty or missing text becomes
				// no_track. Example: text "Song" with the service Playing is shown as is.
				if ((nowPlayingText != null) && (nowPlayingText.length() != 0)
						&& (activity.audioService != null)
						&& (activity.audioService.getState() == PlayerState.Stopped)
						&& (activity.statusText != null)
						&& (!activity.statusText.equals(activity
								.getString(R.string.no_track))))

					nowPlayingText = "";
				else if ((nowPlayingText == null)
						|| (nowPlayingText.length() == 0)) {
					nowPlayingText = activity
							.getString(R.string.no_track);
				}
				activity.setTrackTitle(nowPlayingText);
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED"
					.equals(action)) {
				// Track changes are reported through the state and text broadcasts
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(action)) {
				// An error with no message leaves the current title in place.
				String errorMessage = intent
						.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
				if (errorMessage != null)
					activity.setTrackTitle(errorMessage);
			}
		}
	}
}
