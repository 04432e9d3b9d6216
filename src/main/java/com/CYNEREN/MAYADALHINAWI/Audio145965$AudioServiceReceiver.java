/*
 * Mirrors the audio service's broadcasts onto the list activity passed to the constructor, and
 * acts only while that service holds the same playlist as the activity. A state change sets the
 * play/pause buttons, the seek bar, the blinking of the time label and the track title, then
 * redraws the list rows and reruns the cache-state task. Position, now-playing text and error
 * broadcasts each update one piece of the controls. All work goes through the activity's
 * package-visible fields and methods, which the activity clears and looks up again across its
 * start and stop.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

// Handles broadcasts from the audio service.
public class Audio145965$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose controls are updated; being final, it is fixed for the receiver's whole life.
	 */
	final Audio145965 activity;
	
	public Audio145965$AudioServiceReceiver(Audio145965 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Do nothing if some other playlist is playing
		if (activity.isPlaylistPlaying()) {
			if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE");
				intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
				
				// PlayerState.valueOf throws if the STATE extra is missing or names no constant,
				// so every STATE_CHANGED broadcast must carry a valid state name.
				switch (PlayerState.valueOf(stateName)) {
				// A new track is starting: show its title, switch to the pause button, stop any
				// blink and rewind both the seek bar and the time label to zero.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					
					activity.updatePlayPauseButtons(true);
					
					if (activity.progressUpdater != null && activity.timeCurrentView != null) {
						activity.progressUpdater.stopBlinking();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					
					activity.setTimeCurrent("0:00");
					break;
				case Playing:
					activity.updateSeekBar();  // May also set the track title
					activity.updatePlayPauseButtons(true);

					if (activity.progressUpdater != null && activity.timeCurrentView != null) {
						activity.progressUpdater.stopBlinking();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					
					break;
				// Paused makes the current-time label blink. The other states stop the blink and
				// then force the label visible, so it is shown whichever phase the blink stopped
				// in.
				case Paused:
					activity.updatePlayPauseButtons(false);
					
					if (activity.progressUpdater != null) {
						activity.progressUpdater.startBlinking();
					}
					
					break;
				case Stopped:
					// onStop sets the seek bar reference to null, so it is looked up again here
					// before being rewound.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
					}
					
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					
					activity.setTimeCurrent("0:00");
					activity.updatePlayPauseButtons(false);
		
					if (activity.progressUpdater != null && activity.timeCurrentView != null) {
						activity.progressUpdater.stopBlinking();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					
					// The title is cleared only when it shows something other than the no-track
					// text, so that placeholder stays in place.
					if (activity.statusText != null && activity.statusText.equals(activity.getString(R.string.no_track)) == false) {
						activity.setTrackTitle("");
					}
					
					break;
				default:
					break;
				}
				
				// Runs for every state, including ones the switch ignores, so rows and cache
				// entries always follow the latest state broadcast.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				
				if (adapter != null) {
					// Redraw the list to update current track indicators, check marks and controller buttons
					adapter.notifyDataSetChanged();
				}
				
				// The cache entries follow the player's new state too.
				activity.refreshCacheState();
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED".equals(action)) {
				// The position uses the same scale as the seek bar maximum, which updateSeekBar
				// sets from the service's duration; with no seek bar the broadcast is dropped,
				// label included.
				if (activity.seekBar != null) {
					int seekPosition = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);			
					activity.setTimeCurrent(TimeFormatter.format(seekPosition));
				}
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");
				
				// A missing or empty text falls back to the no-track string, so the title line is
				// never left blank by this branch alone.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else {
				
					// Clear the title while the service is stopped and a track title is still shown
					if (activity.audioService != null &&
							activity.audioService.getState() == PlayerState.Stopped &&
							activity.statusText != null &&
							activity.statusText.equals(activity.getString(R.string.no_track)) == false) {
						nowPlayingText = "";
					}
				}
				
				activity.setTrackTitle(nowPlayingText);
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED".equals(action)) {
				// Track changes need no handling here
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
				
				// A missing error message leaves the current title unchanged.
				if (errorMessage != null) {
		            activity.setTrackTitle(errorMessage);
				}
			}
		}
	}		
}
