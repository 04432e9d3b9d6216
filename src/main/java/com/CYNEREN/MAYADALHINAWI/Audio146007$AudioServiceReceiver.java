/*
 * Applies the audio service's broadcasts to the Audio146007 it was built with, but only while that
 * activity's playlist is the one the service holds. Any broadcast arriving while another playlist
 * is playing is dropped before its action is examined. STATE_CHANGED redraws the buttons, seek
 * bar, progress blink and title for the new player state, then the list rows and cache state.
 * POSITION_CHANGED moves the seek bar and time, NOW_PLAYING_TEXT_CHANGED sets the title, and ERROR
 * shows its message as the title.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio146007$AudioServiceReceiver extends BroadcastReceiver {
	final Audio146007 activity;

	public Audio146007$AudioServiceReceiver(Audio146007 audio) {
		super();
		activity = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!activity.isPlayingPlaylist())
			return;
		if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action)) {
			String tmp = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE");
			intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
			// The STATE extra must hold the exact name of a PlayerState constant, since valueOf
			// accepts nothing else.
			PlayerState playerState = PlayerState.valueOf(tmp);
			switch (playerState) {
			case Stopped:
				Audio146007.resetSeekBar(activity);
				Audio146007.showPlaybackButtons(activity, false);
				Audio146007.resumeProgressDisplay(activity);
				// A stopped player blanks the title, unless the title already reads no_track.
				if (activity.statusText != null
						&& !activity.statusText.equals(activity.getString(R.string.no_track)))
					activity.setTrackTitle("");
				break;
			case Preparing:
				if (activity.audioService != null) 
					activity.setTrackTitle(activity.audioService.getNowPlayingText());
				Audio146007.showPlaybackButtons(activity, true);
				Audio146007.resumeProgressDisplay(activity);
				if (activity.seekBar != null)
					activity.seekBar.setProgress(0);
				activity.setTimeCurrent("0:00");
				break;
			case Playing:
				activity.updateSeekBar();
				Audio146007.showPlaybackButtons(activity, true);
				Audio146007.resumeProgressDisplay(activity);
				break;
			case Paused:
				Audio146007.showPlaybackButtons(activity, false);
				Audio146007.pauseProgressDisplay(activity);
				break;
			}
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
			// The cache entries follow the player's new state too.
			activity.refreshCacheState();
		} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED".equals(action)) {
			if (activity.seekBar != null) {
				int seekPosition = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION",
						0);
				activity.seekBar.setProgress(seekPosition);
				// The time label and the seek bar both use the SEEK_POSITION value, so the two
				// stay in step.
				activity.setTimeCurrent(Audio146007.formatTime(seekPosition));
			}
		} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			String nowPlayingText = activity.getString(R.string.no_track);
			String tmp = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");
			// A missing or empty text shows no_track. If the service is stopped and the title is
			// something other than no_track, a new text is blanked instead of shown, which matches
			// the Stopped case above.
			if (tmp != null && tmp.length() != 0) {
				nowPlayingText = tmp;
				if (activity.audioService != null
						&& activity.audioService.getState() == PlayerState.Stopped
						&& activity.statusText != null
						&& !activity.statusText.equals(activity.getString(R.string.no_track)))
					nowPlayingText = "";
			}
			activity.setTrackTitle(nowPlayingText);
		} else if (!"com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED".equals(action)
				&& "com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(action)) {
			String tmp = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
			if (tmp != null)
				activity.setTrackTitle(tmp);
		}
	}
}
