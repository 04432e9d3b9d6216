/*
 * Turns the audio service's broadcasts into updates of the activity's player views. Nothing
 * happens unless isPlayingThisPlaylist holds, so events for another playlist leave this screen
 * alone. A state change picks the button, seek bar, time and blink settings for the new
 * PlayerState, then redraws the rows and reruns the cache-state task. Position, now-playing text
 * and error broadcasts each touch a single view.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio145943$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * The activity whose fields and helpers every branch reads and writes. It is fixed at
	 * construction, and onStart creates one receiver per registration.
	 */
	final Audio145943 activity;

	public Audio145943$AudioServiceReceiver(Audio145943 newActivity) {
		activity = newActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (activity.isPlayingThisPlaylist()) {

			if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE");
				intent.getIntExtra(
						"com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
				// valueOf throws IllegalArgumentException for a name that no PlayerState has, and
				// throws NullPointerException when the STATE extra is missing.
				PlayerState newState = PlayerState.valueOf(stateName);
				switch (newState) {
				case Preparing:
					if (activity.audioService != null) {
						activity
								.setTrackTitle(activity.audioService
										.getNowPlayingText());
					}
					activity.updateControls(true);
					activity.stopProgressIndicator();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;

				case Stopped:
					activity.resetSeekBar();
					activity.updateControls(false);
					activity.stopProgressIndicator();

					// The title is blanked only while it shows something other than the no_track
					// text, so a no_track message or a null status stays as it is.
					if (activity.statusText != null
							&& !activity.statusText.equals(activity
									.getString(R.string.no_track)))
						activity.setTrackTitle("");
					break;

				case Playing:
					activity.updatePlayerUi();
					activity.updateControls(true);
					activity.stopProgressIndicator();
					break;

				case Paused:
					activity.updateControls(false);
					activity.startProgressIndicator();
					break;

				default:
					break;
				}
				// The rows are redrawn for every state, including the default case, so the list's
				// now-playing marks follow the service.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// The cache entries follow the player's new state too.
				activity.refreshCacheState();
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED"
					.equals(action)) {
				if (activity.seekBar != null) {
					// The position extra defaults to 0 when absent. It shares units with the seek
					// bar's max, which updatePlayerUi sets from the service's duration.
					int position = intent.getIntExtra(
							"com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));

				}
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String text = intent
						.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");
				// Missing or empty text shows no_track. Non-empty text that arrives while the
				// service is Stopped is cleared if the title currently shows something other than
				// no_track, as the Stopped case above does.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null
						&& activity.audioService.getState() == PlayerState.Stopped) {
					boolean preStart = activity.statusText != null
							&& !activity.statusText.equals(activity
									.getString(R.string.no_track));
					if (preStart) {
						text = "";
					}
				}

				activity.setTrackTitle(text);
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED"
					.equals(action)) {
				// Nothing to do when the track changes.

			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(action)) {
				String errorMessage = intent
						.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
				// Without a message the current title is kept.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
