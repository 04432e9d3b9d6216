package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Notifies the activity when the audio services get updated such as when the 
 * audio service changed tracks. 
 */
public class Audio145908$AudioServiceReceiver extends BroadcastReceiver {
  final Audio145908 activity;

  public Audio145908$AudioServiceReceiver(final Audio145908 activity) {
	  this.activity = activity;
	}

	/**
	 * Every action is ignored unless the service is playing this activity's playlist, errors
	 * included.
	 */
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// only handle broadcasts while the service plays this activity's playlist
		final String action = intent.getAction();
		final boolean playingPlaylist = activity.isPlayingPlaylist();
		if (playingPlaylist) {
			if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action)) {
				final String stateStr = intent
				.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE");
				final int type = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
				// valueOf throws for a missing or unknown state string.
				final PlayerState state = PlayerState
				.valueOf(stateStr);
				switch (state) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}

					// Preparing already counts as playing, so the pause button shows during
					// buffering.
					activity.updatePlayPauseButtons(true);
					activity.resumeTimeUpdater();

					// reset the progress
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				case Stopped:
					// reset the progress
					activity.resetSeekBar();

					activity.updatePlayPauseButtons(false);
					activity.resumeTimeUpdater();

					// set the status message
					if (activity.statusText != null				
							&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					// refresh progress
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					
					// Resume updates in case they were paused previously. 
					activity.resumeTimeUpdater();
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.pauseTimeUpdater();
					break;
				default:
					break;
				}

				// update the adapter's list items because the state icons have changed.
				final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED"
					.equals(action)) {

				// update time progress and text
				if (activity.seekBar != null) {
					int seekPosition = intent.getIntExtra(
							"com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTime(TimeFormatter
							.format(seekPosition));
				}

			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {

				// update status
				String st = intent
				.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");

				// An empty text becomes the no_track placeholder. While stopped, any other text is
				// blanked unless the title already shows the placeholder.
				if (st == null || st.length() == 0) {
					st = activity.getString(R.string.no_track);
				} else if (activity.audioService != null
						&& activity.audioService.getState() == PlayerState.Stopped
						&& activity.statusText != null
						&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
					st = "";
				}
				activity.setTrackTitle(st);
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED"
					.equals(action)) {
				// Track changes need no handling here.
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR"
					.equals(action)) {
				// A missing message leaves the title unchanged.
				String errorMessage = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		} // isPlayingPlaylist
	}
}
