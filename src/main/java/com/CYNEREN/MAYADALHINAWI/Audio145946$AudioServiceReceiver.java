/*
 * Turns audio service broadcasts into updates of the audio activity's controls, track title and
 * list rows. Broadcasts change nothing unless the activity's playlist is the one the service
 * holds. State changes set the buttons, seek bar and clock blinking, then redraw the rows.
 * Position broadcasts move the seek bar and clock, text broadcasts set the title, and error
 * broadcasts show their message as the title.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/** Listens for Intents from the audio service. */
public class Audio145946$AudioServiceReceiver extends BroadcastReceiver {

	/** The audio activity. */
	final Audio145946 audio145946;

	/**
	 * Creates the audio service receiver for an audio activity.
	 * 
	 * @param audio145946 the audio activity
	 */
	public Audio145946$AudioServiceReceiver(Audio145946 audio145946) {
		this.audio145946 = audio145946;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Broadcasts about another playlist are dropped, so these controls never show a track from
		// a list the activity does not display.
		if (audio145946.isPlaylistPlaying()) {
            // Handle intents related to the audio service state
            if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE");
                intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);

    			// valueOf throws IllegalArgumentException for a name PlayerState lacks and
    			// NullPointerException when the STATE extra is missing.
    			PlayerState playerState = PlayerState.valueOf(state);
    			switch (playerState) {
                case Preparing:
	                // Show the track name of the new audio item
	                if (audio145946.audioService != null) {
        				audio145946.setTrackTitle(audio145946.audioService.getNowPlayingText());
					}
	                // A new track is loading: show pause, stop the clock blinking and restart the
	                // clock at zero.
	                audio145946.updatePlayButtons(true);
	                audio145946.startLoadingIndicator();
	    			if (audio145946.seekBar != null) {
		    			audio145946.seekBar.setProgress(0);
			    	}
	                audio145946.setTimeCurrent("0:00");
					break;
				// The title is cleared on stop unless it already reads no_track, so that message
				// outlives the stop.
				case Stopped:
	    			audio145946.resetSeekBar();
                    audio145946.updatePlayButtons(false);
	                audio145946.startLoadingIndicator();
	    			if (audio145946.statusText != null && 
	    					!audio145946.statusText.equals(audio145946.getString(R.string.no_track))) {
	    				audio145946.setTrackTitle("");
	    			}
					break;
				case Playing:
	            	// Update the indicator state, now that audio is playing
	    			audio145946.updateControls();
	                audio145946.updatePlayButtons(true);
	                audio145946.startLoadingIndicator();
					break;
				// Paused shows the play button and starts the clock blinking.
				case Paused:
					audio145946.updatePlayButtons(false);
	                audio145946.stopLoadingIndicator();
					break;
				default:
					break;
				}

	    		// Update the list state
				BaseAdapter adapter = (BaseAdapter) audio145946.getListAdapter();
				// Rows are redrawn after every state change so the list marks the current track's
				// new state.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED".equals(action)) {
    			if (audio145946.seekBar != null) {
					int position = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", 0);
                    audio145946.seekBar.setProgress(position);
                    audio145946.setTimeCurrent(TimeFormatter.format(position));
    			}
			} else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Get the status message from the intent
				String nowPlayingText = intent.getStringExtra(
						"com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");
                // Missing or empty text shows no_track. Non-empty text is blanked while the
                // service is stopped and the title is not already no_track, which matches what the
                // Stopped case leaves on screen.
                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    if (audio145946.audioService != null &&
                                audio145946.audioService.getState() == 
                                    PlayerState.Stopped &&
                                audio145946.statusText != null &&
								!audio145946.statusText.equals(
										audio145946.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                } else {                        
                    nowPlayingText = audio145946.getString(R.string.no_track);
                }
                audio145946.setTrackTitle(nowPlayingText);
			} else if (!"com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED".equals(action)
					&& "com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(action)) {
				// An error broadcast without a message leaves the title as it was.
				String status = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
				if (status != null) {
                    audio145946.setTrackTitle(status);
				}
			}
		}
	}
}
