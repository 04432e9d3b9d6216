/*
 * Turns audio service broadcasts into screen updates on the owning activity, but only while that
 * activity's playlist is the one the service holds; otherwise every broadcast is dropped. A state
 * change sets the play/pause buttons, starts or stops the blinking time label and resets or
 * refreshes the seek bar, then redraws the rows and reruns the cache-state task. Position,
 * now-playing text and error broadcasts each update a single view.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio145993$AudioServiceReceiver extends BroadcastReceiver
{
	final Audio145993 audio;

	public Audio145993$AudioServiceReceiver(Audio145993 audio) {
		this.audio = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// isPlayingPlaylist needs both the service and the playlist to be non-null. So nothing
		// here runs before the service connects, or while it is playing some other playlist.
		if (audio.isPlayingPlaylist()) {
			if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE");
				int playerType = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
				// The STATE extra must hold the exact name of a PlayerState constant. valueOf
				// throws on a null or unknown name.
				PlayerState state = PlayerState.valueOf(stateName);
				switch (state) {
					case Preparing:
						if (audio.audioService != null) audio.setTrackTitle(audio.audioService.getNowPlayingText());
						audio.updatePlayPauseButtons(true);
						audio.stopProgressBlinking();
						if (audio.seekBar != null) audio.seekBar.setProgress(0);
						audio.setCurrentTime("0:00");
						break;
					case Playing:
						audio.updateSeekBar();
						audio.updatePlayPauseButtons(true);
						audio.stopProgressBlinking();
						break;
					case Paused:
						audio.updatePlayPauseButtons(false);
						audio.startProgressBlinking();
						break;
					case Stopped:
						audio.resetSeekBar();
						audio.updatePlayPauseButtons(false);
						audio.stopProgressBlinking();
						// On stop the title is blanked unless it already shows the no-track text,
						// so that text stays on screen.
						if (audio.statusText != null && !audio.statusText.equals(audio.getString(R.string.no_track))) audio.setTrackTitle("");
						break;
					default:
						break;
				}
				BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
				// The cache entries follow the player's new state too.
				audio.refreshCacheState();
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED".equals(action)) {
				if (audio.seekBar != null) {
					int seekPosition = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", 0);
					audio.seekBar.setProgress(seekPosition);
					String progressText = TimeFormatter.format(seekPosition);
					audio.setCurrentTime(progressText);
				}
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlaying = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");
				// A non-empty text is still blanked when the service is stopped and the title
				// currently shows something other than the no-track text. An empty or missing text
				// shows the no-track string instead.
				if (nowPlaying != null && nowPlaying.length() != 0) {
					if (audio.audioService != null) {
						boolean blank = audio.audioService.getState() == PlayerState.Stopped && audio.statusText != null && !audio.statusText.equals(audio.getString(R.string.no_track));
						if (blank) {
							nowPlaying = "";
						}
					}
				} else {
					nowPlaying = audio.getString(R.string.no_track);
				}
				audio.setTrackTitle(nowPlaying);
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
				// A missing message leaves the title as it was.
				if (errorMessage != null) audio.setTrackTitle(errorMessage);
			}
		}
	}
}
