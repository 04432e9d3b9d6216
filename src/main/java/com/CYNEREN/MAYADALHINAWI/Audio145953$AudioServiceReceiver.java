/*
 * Turns playback broadcasts from the audio service into updates of the host activity's controls.
 * State changes set the play and pause buttons, the seek bar, the time label and the track title.
 * Position reports move the seek bar, and now-playing text and error reports replace the title.
 * Nothing happens unless isPlayingPlaylist says the service holds the activity's playlist. After
 * every state change the list rows are redrawn and the cache-state task is rerun. The receiver
 * writes straight into the activity's package-private fields and calls its package-private
 * methods.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

// Receive notifications about changes in the audio service state.
public class Audio145953$AudioServiceReceiver extends BroadcastReceiver
{
	final Audio145953 activity;
	
	public Audio145953$AudioServiceReceiver(Audio145953 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		// Every action is dropped when the service holds a different playlist, so another list
		// using the same service cannot move these controls.
		if (activity.isPlayingPlaylist())
		{
			if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action))
			{
				String stateName = 
					intent.getStringExtra ("com.CYNEREN.MAYADALHINAWI.extra.STATE");
				intent.getIntExtra ("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE",
						0);
				// valueOf throws for a name that is not a PlayerState, and it also throws when the
				// STATE extra is missing.
				PlayerState state = PlayerState.valueOf (stateName);

				switch (state)
				{
					// Preparing takes the title from the service when one is bound, shows the
					// pause button and restarts the bar and time label at 0:00.
					case Preparing:
					{
						if (activity.audioService != null)
						{
							activity.setTrackTitle (
								activity.audioService.getNowPlayingText());
						}
						
						activity.updatePlayPauseButtons (true);
						
						activity.showCurrentTime();
						
						if (activity.seekBar != null)
						{
							activity.seekBar.setProgress (0);
						}
						
						activity.setCurrentTime ("0:00");

						break;
					}
					
					// Stopped zeroes the bar and the time label and shows the play button.
					case Stopped:					
					{
						activity.resetSeekBar();

						activity.updatePlayPauseButtons (false);

						activity.showCurrentTime();
						
						// Clear the track title unless it is already
						// "No track available".
						if (activity.statusText != null &&
								!activity.statusText.equals (activity.getString (R.string.no_track)))
						{
							activity.setTrackTitle ("");
						}							
						
						break;
					}
					
					// Playing rereads the duration and position through refreshSeekBar, which also
					// posts the progress updater while the service plays.
					case Playing:
					{							
						activity.refreshSeekBar();

				    	activity.updatePlayPauseButtons (true);

						activity.showCurrentTime();
						
						break;
					}
					
					// Paused leaves the bar and time as they are and starts the blinking
					// indicator.
					case Paused:
					{
			        	activity.updatePlayPauseButtons (false);
			        	
			        	activity.showPausedIndicator();
			        	break;
					}
						
					default:
					{
						break;
					}
				}	
				
				// The rows are redrawn so that the current-track marker follows the new state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}		
				// The cache entries follow the player's new state too.
				activity.refreshCacheState();
			}
			else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED".equals(action))
			{
				// onStop nulls seekBar until the next refreshSeekBar finds it, so position reports
				// in that gap are ignored.
				if (activity.seekBar != null)
				{
					int seekPosition =
						intent.getIntExtra (
							"com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", 0);
				
					activity.seekBar.setProgress (seekPosition);
					activity.setCurrentTime (
						TimeFormatter.format (seekPosition));
				}
			}
			else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED".equals (action))
			{
				String trackName = 
					intent.getStringExtra ("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");
				// A missing or empty text is shown as the no-track string.
				if (trackName == null || trackName.length() == 0)
				{
					trackName = activity.getString (R.string.no_track);
				}
				else if (activity.audioService != null &&
						activity.audioService.getState() ==
						PlayerState.Stopped &&
						activity.statusText != null &&
						!activity.statusText.equals
							(activity.getString (R.string.no_track)))
				{
					// The service has stopped, but it hasn't yet
					// set the "No track available" message.
					// So set the track name to nothing so that the previous
					// track doesn't show.
					trackName = "";
				}
				
				activity.setTrackTitle (trackName);							
			}
			else if ("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED".equals(action))
			{
				// Nothing to update for a track change.
			}
			else if ("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals (action))
			{
				// A missing message leaves the title unchanged.
				String errorText =
					intent.getStringExtra ("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
				if (errorText != null)
				{
					activity.setTrackTitle (errorText);
				}
			}
		}
	}
}
