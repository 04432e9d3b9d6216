/*
 * Turns playback-service broadcasts into changes on the activity's controls. A broadcast is acted
 * on only while the activity's playlist is the one the service holds; otherwise it is dropped. A
 * state change switches the play and pause buttons, seek bar, clock and title, then redraws the
 * rows and reruns the cache refresh. Position, now-playing text and error broadcasts each update
 * one part of the screen. The activity registers this receiver in onStart for five actions and
 * unregisters it in onStop, so it only hears broadcasts while the activity is started.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

// Receives notifications when the playback service's state changes.
public class Audio145966$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Held for the receiver's whole life; every handler reads and writes the activity's fields and
	 * views directly, on the thread that delivers broadcasts.
	 */
	final Audio145966 activity;
	
	public Audio145966$AudioServiceReceiver(Audio145966 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if (activity.isPlayingPlaylist()) {
			if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE");
				intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
				// An absent or unknown state name gives null here, and the broadcast is dropped
				// before any view changes.
				PlayerState state = parseState(stateName);
				if (state == null) {
					return;
				}
				switch (state) {
				// Preparing shows the service's now-playing text, shows the pause button, stops
				// the blinking and puts the bar and clock back to 0:00.
				case Preparing:
					if (activity.audioService != null) {
			    		activity.setTrackTitle(activity.audioService.getNowPlayingText());
			    	}
					activity.setPlaying(true);
					activity.startProgressIndicator();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				case Stopped:
					activity.resetSeekBar();
					activity.setPlaying(false);
					activity.startProgressIndicator();

					// On stop the title is blanked, except when it was never set or already shows
					// the no-track text.
					if (activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track))) {
					}
					else {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					activity.refreshControls();
					activity.setPlaying(true);
					activity.startProgressIndicator();
					break;
				case Paused:
					activity.setPlaying(false);
					activity.stopProgressIndicator();
					break;
				default:
					break;
				}
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// The cache entries follow the player's new state too.
				activity.refreshCacheState();
			}
			else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The same value feeds both the bar and the clock, so it must be in the units
					// of the bar's max, which refreshControls takes from the track duration.
					int position = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
				}
			}
			else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");
				// An empty text becomes the no-track string; a non-empty one is blanked while the
				// service is stopped and the title shows something else, the same rule as the
				// Stopped case.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				}
				else {
					if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
						if (activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track))) {
						}
						else {
							text = "";
						}
					}
				}
				activity.setTrackTitle(text);
			}
			else if ("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}

	/**
	 * valueOf throws for a name that is not a PlayerState; catching it turns a malformed extra
	 * into null instead of failing the receiver.
	 */
	private static PlayerState parseState(String name) {
		if (name == null) {
			return null;
		}
		try {
			return PlayerState.valueOf(name);
		}
		catch (IllegalArgumentException e) {
			return null;
		}
	}

}
