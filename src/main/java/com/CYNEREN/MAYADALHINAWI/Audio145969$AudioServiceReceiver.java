/*
 * Turns player-service broadcasts into updates of the activity's seek bar, time labels, play/pause
 * buttons and title line. Every broadcast is dropped unless the service holds the activity's own
 * playlist. State changes set the buttons and the blinking of the time label, then redraw the list
 * rows and rerun the cache-state task. Position, now-playing-text and error broadcasts each update
 * one part of the screen. The receiver reads and writes the activity's package-private fields
 * directly, so those fields must stay in step with the activity's own handling.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Handles notifications from the audio player service.
 */
public class Audio145969$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Set once in the constructor; the activity creates and registers this receiver in onStart and
	 * unregisters it in onStop.
	 */
	final Audio145969 activity;
	/**
	 * Constructs this object.
	 *
	 * @param activity
	 * 		The activity using this object.
	 */
	public Audio145969$AudioServiceReceiver(Audio145969 activity) {
		super();
		this.activity = activity;
	}
	/**
	 * Reacts to notifications from the audio player service.
	 *
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context c, Intent intent) {
		String intentAction = intent.getAction();
		// This early return keeps playback of some other playlist from moving this screen's
		// controls. It applies to every action, including errors.
		if (!activity.isServicePlayingPlaylist()) {
			return;
		}
		if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(intentAction)) {
			String stateName = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE");
			intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
			// Enum.valueOf throws IllegalArgumentException for a name that is not a PlayerState
			// constant, and NullPointerException when the STATE extra is missing.
			PlayerState state = PlayerState.valueOf(stateName);
			switch (state) {
			// A new track is loading: the title comes from the service, the pause button is shown,
			// and the position is reset to zero with the label "0:00".
			case Preparing:
				if (activity.audioService != null) {
					activity.setTrackTitle(activity.audioService.getNowPlayingText());
				}
				// Passing true shows the pause button, because the early return already proved
				// that the service is on this playlist.
				activity.setPlayPauseVisibility(true);
				activity.startProgressIndicator();
				if (activity.seekBar != null) {
					activity.seekBar.setProgress(0);
				}
				activity.updateCurrentTime("0:00");
				break;
			case Stopped:
				// The title is cleared to "" unless it already shows the no-track text, so that
				// message stays on screen.
				activity.resetSeekBar();
				activity.setPlayPauseVisibility(false);
				// Showing the time label again undoes any blinking left from an earlier pause.
				activity.startProgressIndicator();
				if ((activity.statusText != null) &&
					(!activity.statusText.equals(activity.getString(R.string.no_track)))) {
					activity.setTrackTitle("");
				}
				break;
			case Playing:
				// refreshPlaybackUi reloads the duration and position, and while playing it
				// schedules the once-a-second progress updater.
				activity.refreshPlaybackUi();
				activity.setPlayPauseVisibility(true);
				activity.startProgressIndicator();
				break;
			case Paused:
				// stopProgressIndicator starts the blinking of the time label, so a paused
				// position flashes instead of counting.
				activity.setPlayPauseVisibility(false);
				activity.stopProgressIndicator();
				break;
			default:
				break;
			}
			// Rows are redrawn after every state change, whatever the state, so that per-row
			// display tracks the player.
			BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
			// The cache entries follow the player's new state too.
			activity.refreshCacheState();
		} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED".equals(intentAction)) {
			if (activity.seekBar != null) {
				// Progress uses the same units as the seek bar maximum, which refreshPlaybackUi
				// sets from the service duration.
				int position = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(position);
				activity.updateCurrentTime(TimeFormatter.format(position));
			}
		} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction)) {
			String text = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");
			// A missing or empty text is replaced by the no-track string, so the title line is
			// never left blank by this broadcast.
			if ((text == null) || (text.length() == 0)) {
				text = activity.getString(R.string.no_track);
			}
			else {
				// While the service is stopped and the title has been blanked by a Stopped
				// broadcast, new text is suppressed so the blank stays.
				if ((activity.audioService != null) &&
					(activity.audioService.getState() == PlayerState.Stopped) &&
					(activity.statusText != null) &&
					(!activity.statusText.equals(activity.getString(R.string.no_track)))) {
					text = "";
				}
			}
			activity.setTrackTitle(text);
		} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED".equals(intentAction)) {
			// Nothing to update for a track change.
		} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(intentAction)) {
			String errorText = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
			// A broadcast without a message leaves the current title unchanged.
			if (errorText != null) {
				activity.setTrackTitle(errorText);
			}
		}
	}
}
