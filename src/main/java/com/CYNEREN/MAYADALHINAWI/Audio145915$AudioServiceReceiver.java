/*
 * Turns the audio service's broadcasts into changes to the activity's controls: the Play and Pause
 * buttons, seek bar, elapsed time, title text, list rows and cache state. Nothing happens unless
 * isPlayingPlaylist() holds. Broadcasts about another playlist, or ones that arrive while the
 * service is unbound, leave the screen as it is. The receiver reads and writes the activity's
 * package fields directly, through the activity given to its constructor.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives a broadcast intent when the state of the AudioService changes.
 */
public class Audio145915$AudioServiceReceiver extends BroadcastReceiver {

	final Audio145915 activity;

	public Audio145915$AudioServiceReceiver(Audio145915 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (this.activity.isPlayingPlaylist()) {
			if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action)) {
				// The audio player state has changed.
				String stateStr = intent
						.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE");
				int playerType = intent.getIntExtra(
						"com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE",
						0);
				// valueOf throws if the STATE extra is missing or is not a PlayerState name, so
				// the sender must put the enum name there.
				PlayerState state = PlayerState.valueOf(stateStr);
				switch (state) {
				// A track that is being prepared already shows Pause and a zeroed bar and time, so
				// the new track starts from 0:00.
				case Preparing:
					if (this.activity.audioService != null) {
						this.activity.setTrackTitle(this.activity.audioService
								.getNowPlayingText());
					}
					this.activity.updatePlayPauseButtons(true);
					this.activity.stopProgressBlink();
					if (this.activity.seekBar != null) {
						this.activity.seekBar.setProgress(0);
					}
					this.activity.setTimeCurrent("0:00");
					break;
				case Stopped:
					this.activity.resetSeekBar();
					this.activity.updatePlayPauseButtons(false);
					this.activity.stopProgressBlink();
					// The title is cleared only when some text other than the no-track string is
					// showing.
					if (!(this.activity.statusText == null || this.activity.statusText
							.equals(this.activity
									.getString(R.string.no_track)))) {
						this.activity.setTrackTitle("");
					}
					break;
				case Playing:
					this.activity.updateSeekBar();
					this.activity.updatePlayPauseButtons(true);
					this.activity.stopProgressBlink();
					break;
				// Paused keeps Play visible and blinks the elapsed time until a Playing or
				// Preparing broadcast stops the blink.
				case Paused:
					this.activity.updatePlayPauseButtons(false);
					this.activity.startProgressBlink();
					break;
				default:
					break;
				}

				// Rows are redrawn after every state broadcast, whichever case ran above.
				BaseAdapter listAdapter = (BaseAdapter) this.activity
						.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
				// The cache entries follow the player's new state too.
				this.activity.refreshCacheState();
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED".equals(action)) {
				// The seek position changed.
				if (this.activity.seekBar != null) {
					// A missing SEEK_POSITION reads as 0 and moves the bar back to the start.
					int seekPosition = intent
							.getIntExtra(
									"com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", 0);
					this.activity.seekBar.setProgress(seekPosition);
					this.activity.setTimeCurrent(TimeFormatter
							.format(seekPosition));
				}
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String trackName = intent
						.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");
				// An empty or missing text shows the no-track string. A real text is blanked when
				// the service is stopped and the title shows something other than that string.
				if (trackName == null || trackName.length() == 0) {
					trackName = this.activity
							.getString(R.string.no_track);
				} else if (this.activity.audioService != null) {

					// If the player is stopped and the status text is
					// something, blank out the title.
					if (!(this.activity.audioService.getState() != PlayerState.Stopped || this.activity.statusText == null || this.activity.statusText
							.equals(this.activity
									.getString(R.string.no_track)))) {
						trackName = "";
					}
				}
				this.activity.setTrackTitle(trackName);
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do.
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(action)) {
				String errorMessage = intent
						.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
				// Without a message the title is left unchanged.
				if (errorMessage != null) {
					this.activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
