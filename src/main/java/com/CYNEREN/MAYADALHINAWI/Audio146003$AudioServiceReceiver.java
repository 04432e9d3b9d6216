/*
 * Turns the player service's broadcasts into updates of the activity's controls. State changes
 * switch the play and pause buttons, the elapsed-time blinking and the seek bar; position changes
 * move the seek bar; now-playing text sets the title; error messages replace the title. Every
 * broadcast is dropped unless the activity's playlist is the one loaded in the service, so another
 * playlist playing elsewhere leaves this screen alone. A receiver registered with registerReceiver
 * runs onReceive on the main thread, so it may touch the activity's views and fields directly.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio146003$AudioServiceReceiver
extends BroadcastReceiver
{

	/**
	 * Given at construction and never replaced; onStart creates one receiver per registration, and
	 * onStop unregisters it.
	 */
	final Audio146003 activity;
	
	public Audio146003$AudioServiceReceiver(Audio146003 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();
		// Gates every action below; with no bound service or a different playlist in the service,
		// the broadcast has no effect.
		if (activity.isPlayingThisPlaylist()) {
			if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action)) {
				final String stateName = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE");
				intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
				// The state extra must hold the name of a PlayerState constant, because valueOf
				// throws on null or on an unknown name.
				final PlayerState state = PlayerState.valueOf(stateName);
				switch (state) {
				// Preparing shows the pause button and sets the bar and elapsed time to zero
				// before any position report arrives for the new track.
				case Preparing:
					if (activity.audioService != null)
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					activity.updatePlayPauseButtons(true);
					activity.startProgressRefresh();
					if (activity.seekBar != null)
						activity.seekBar.setProgress(0);
					activity.setCurrentTimeText("0:00");
					break;
				case Playing:
					activity.refreshPlayerControls();
					// change Play button to Pause
					activity.updatePlayPauseButtons(true);
					activity.startProgressRefresh();
					break;
				case Paused:
					// change Pause button to Play
					activity.updatePlayPauseButtons(false);
					activity.stopProgressRefresh();
					break;
				// Stopped clears the title unless it already shows the no_track text, so that
				// message stays; startProgressRefresh also ends any blinking left over from a
				// pause.
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.startProgressRefresh();
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
						activity.setTrackTitle("");
					break;
				default:
					break;
				}
				
				// refresh the list
				final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
				// The cache entries follow the player's new state too.
				activity.refreshCacheState();
			}
			else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED".equals(action)) {
				// called when Seek Position has been done
				if (activity.seekBar != null) {
					final int position = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTimeText(TimeFormatter.format(position));
				}
			}
			else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String trackName = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");
				// An empty text becomes the no_track string. A real text that arrives while the
				// player is stopped is blanked, unless the title already reads no_track.
				if (trackName == null || trackName.length() == 0) {
					trackName = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null &&
						activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null &&
						!activity.statusText.equals(activity.getString(R.string.no_track))) {
					trackName = "";
				}
				activity.setTrackTitle(trackName);
			}
			else if ("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(action)) {
				// A broadcast without a message leaves the current title as it is.
				final String fmt = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
				if (fmt != null)
					activity.setTrackTitle(fmt);
			}
		}
	}

}
