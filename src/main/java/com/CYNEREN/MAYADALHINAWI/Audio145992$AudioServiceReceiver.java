/*
 * Turns the audio service's playback broadcasts into updates of the activity's controls, and drops
 * every broadcast unless the activity's playlist is the one the service holds. A state change sets
 * the play and pause buttons, the seek bar, the elapsed time, the blinking and the title for the
 * new PlayerState, then redraws the rows and reruns the cache-state task. Position, now-playing
 * text and error broadcasts each touch only the seek bar, the time or the title. It reads and
 * writes the activity's package-visible fields directly, so those fields must keep their names and
 * types.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio145992$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity whose views and fields every branch updates; set once in the constructor.
	 */
	final Audio145992 audio;

	public Audio145992$AudioServiceReceiver(final Audio145992 audio) {
		this.audio = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// isPlaybackActive is false with no service, no playlist, or a service on another
		// playlist, so a player busy with another list cannot move this screen's controls.
		if (audio.isPlaybackActive()) {
			if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action)) {
				String serializedState = intent
						.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE");
				intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
				// A null STATE extra makes valueOf throw NullPointerException and an unknown name
				// IllegalArgumentException, so the sender must put a PlayerState constant name
				// there.
				PlayerState state = PlayerState.valueOf(serializedState);
				switch (state) {
				// A track is starting: the title comes from the service when it is bound, pause is
				// shown, and the bar and time restart at zero.
				case Preparing:
					if (audio.audioService != null) {
						audio.setTrackTitle(audio.audioService.getNowPlayingText());
					}
					audio.updatePlayPause(true);
					if (audio.progressIndicator != null && audio.timeCurrent != null) {
						audio.progressIndicator.stopBlinking();
						audio.timeCurrent.setVisibility(View.VISIBLE);
					}
					if (audio.seekBar != null)
						audio.seekBar.setProgress(0);
					audio.setTimeCurrent("0:00");
					break;
				// The seek bar is looked up again because onStop sets the cached reference to
				// null.
				case Stopped:
					if (audio.seekBar == null) {
						audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
					}
					if (audio.seekBar != null)
						audio.seekBar.setProgress(0);
					audio.setTimeCurrent("0:00");
					audio.updatePlayPause(false);
					if (audio.progressIndicator != null && audio.timeCurrent != null) {
						audio.progressIndicator.stopBlinking();
						audio.timeCurrent.setVisibility(View.VISIBLE);
					}
					// The title is cleared unless it already reads the no-track text, so a stopped
					// player shows that text or nothing.
					if (audio.statusText != null
							&& !audio.statusText
									.equals(audio.getString(R.string.no_track)))
						audio.setTrackTitle("");
					break;
				case Playing:
					audio.updateSeekBar();
					audio.updatePlayPause(true);
					if (audio.progressIndicator != null && audio.timeCurrent != null) {
						audio.progressIndicator.stopBlinking();
						audio.timeCurrent.setVisibility(View.VISIBLE);
					}
					break;
				// Paused is the only state that starts the blinking and leaves the bar where it
				// stands.
				case Paused:
					audio.updatePlayPause(false);
					if (audio.progressIndicator != null) {
						audio.progressIndicator.startBlinking();
					}
					break;
				default:
					break;
				}
				// Every handled state change ends by redrawing the rows against the new player
				// state.
				BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
				// The cache entries follow the player's new state too.
				audio.refreshCacheState();
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED".equals(action)) {
				// Position reports are ignored until a seek bar is cached; the value serves both
				// as progress and, formatted, as the elapsed time, so it shares the unit of the
				// duration updateSeekBar sets as the maximum.
				if (audio.seekBar != null) {
					int seekPosition = intent.getIntExtra(
							"com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", 0);
					audio.seekBar.setProgress(seekPosition);
					audio.setTimeCurrent(TimeFormatter.format(seekPosition));
				}
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String nowPlaying = intent
						.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");
				// Missing or empty text shows the no-track string; non-empty text becomes an empty
				// title while the service is stopped and the title is not already the no-track
				// text, as in the Stopped case.
				if (nowPlaying == null || nowPlaying.length() == 0)
					nowPlaying = audio.getString(R.string.no_track);
				else if (audio.audioService != null
						&& audio.audioService.getState() == PlayerState.Stopped
						&& audio.statusText != null
						&& !audio.statusText.equals(audio
								.getString(R.string.no_track)))
					nowPlaying = "";
				audio.setTrackTitle(nowPlaying);

			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED".equals(action)) {
				// nothing to update
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(action)) {
				// A null error message leaves the title as it was.
				String error = intent
						.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
				if (error != null) 
					audio.setTrackTitle(error);
			}
		}
	}
}
