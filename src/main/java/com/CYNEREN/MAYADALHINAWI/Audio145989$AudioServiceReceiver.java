package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Registered in onStart for five service broadcasts and unregistered in onStop. Every broadcast is
 * ignored unless the service is playing this activity's playlist.
 */
public class Audio145989$AudioServiceReceiver extends BroadcastReceiver {
	final Audio145989 activity;
	
	/**
	 * Constructor.
	 * 
	 * @param audio
	 *            The activity with which this receiver will interact for status messages and playlist updates.
	 */
	public Audio145989$AudioServiceReceiver(Audio145989 audio) {
		activity = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio145989 audio = activity;
		String action = intent.getAction();
		if (audio.isPlayingPlaylist()) {
			if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action)) {
				final String statusName = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE");
				int playerType = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws NullPointerException when STATE is missing and
				// IllegalArgumentException for an unknown name. Every STATE_CHANGED broadcast must
				// therefore carry a valid PlayerState name.
				PlayerState state = PlayerState.valueOf(statusName);

				switch (state) {
				// Progress is reset to zero while preparing, before the new track's duration is
				// known.
				case Preparing:
					// Show the title of the track being prepared.
					if (audio.audioService != null) {
						audio.setTrackTitle(audio.audioService.getNowPlayingText());
					}
					// Update play/pause button to show "pause" symbol and text.
					audio.updatePlayPause(true);

					// Stop the pause indicator.
					audio.stopPauseIndicator();
					if (audio.seekBar != null) {
						audio.seekBar.setProgress(0);
					}
					audio.setCurrentTime("0:00");
					break;

				case Stopped:
					audio.resetSeekBar();

					// Update play/pause button to show "play" symbol and text.
					audio.updatePlayPause(false);

					audio.stopPauseIndicator();

					// Clear the title unless it already says "no track".
					if (audio.statusText != null) {
						// The "no track" text is kept. Any other title is cleared on stop.
						if (!audio.statusText.equals(audio.getString(R.string.no_track))) {
							audio.setTrackTitle("");
						}
					}
					break;

				case Playing:
					// Make sure we update the UI.
					audio.updateSeekBar();

					// Update play/pause button to show "pause" symbol and text.
					audio.updatePlayPause(true);

					audio.stopPauseIndicator();
					break;

				case Paused:
					// Update play/pause button to show "play" symbol and text.
					audio.updatePlayPause(false);

					audio.startPauseIndicator();
					break;

				default:
					break;
				}
				
				// Force list refresh.
				BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
				// The list is redrawn after every state change so its rows follow the new state.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// The cache entries follow the player's new state too.
				audio.refreshCacheState();
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED".equals(action)) {
				// Update the seek bar progress.
				if (audio.seekBar != null) {
					// Milliseconds, the same units as the seek bar max, which is the service
					// duration.
					int progress = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", 0);
					audio.seekBar.setProgress(progress);
					audio.setCurrentTime(TimeFormatter.format(progress));
				}
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Set the track title in the seek bar if there is one.
				String status = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");
				// Empty text becomes "no track". Non-empty text is blanked while the service is
				// stopped, unless the title already reads "no track".
				if (status != null && status.length() != 0) {
					// Clear the text if the service is stopped and the title isn't "no track".
					if (audio.audioService != null && audio.audioService.getState() == PlayerState.Stopped
							&& audio.statusText != null && !audio.statusText.equals(audio.getString(R.string.no_track))) {
						status = "";
					}
				} else {
					status = audio.getString(R.string.no_track);
				}
				audio.setTrackTitle(status);
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(action)) {
				String errMsg = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
				// A broadcast without a message leaves the current title.
				if (errMsg != null) {
					audio.setTrackTitle(errMsg);
				}
			}
		}
	}
}
