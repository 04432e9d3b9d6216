/*
 * Turns the audio service's broadcasts into updates of the list activity's player controls. Every
 * branch runs only while isPlayingPlaylist() is true, so broadcasts about another playlist, or any
 * broadcast before the service is bound, leave the screen alone. STATE_CHANGED drives the
 * play/pause buttons, seek bar, time text and blinking for each PlayerState, then redraws the rows
 * and restarts the cache-state task. POSITION_CHANGED moves the seek bar. NOW_PLAYING_TEXT_CHANGED
 * and ERROR rewrite the title through setTrackTitle, which also stores statusText for later checks
 * and instance saving.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Receives state, position, now-playing and error broadcasts from the audio service
 */
public class Audio145918$AudioServiceReceiver extends BroadcastReceiver
{
	/**
	 * The activity whose package-visible fields and methods this receiver reads and updates; fixed
	 * at construction.
	 */
	final Audio145918 audio;
	
	public Audio145918$AudioServiceReceiver(Audio145918 audio)
	{
		super();
		this.audio = audio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();
		
		// Checked before the action: when the service holds a different playlist or audioService
		// is null, the broadcast is dropped.
		if (audio.isPlayingPlaylist())
		{
			if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action))
			{
				final String extra = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE");
				intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
				
				// Enum.valueOf throws IllegalArgumentException for an unknown state name and
				// NullPointerException when the STATE extra is missing.
				switch (PlayerState.valueOf(extra))
				{
					// Preparing already shows the pause button and resets progress to 0:00 before
					// audio starts; the title comes from the service only while it is bound.
					case Preparing:
						if (audio.audioService != null)
						{
							audio.setTrackTitle(
									audio.audioService.getNowPlayingText());
						}
						
						audio.updatePlayPauseButtons(true);
						
						if (audio.controlsHolder != null &&
							audio.timeCurrentView != null)
						{
							audio.controlsHolder.stopBlinking();
							audio.timeCurrentView.setVisibility(View.VISIBLE);
						}
						
						if (audio.seekBar != null) 
						{
							audio.seekBar.setProgress(0);
						}
						
						audio.setCurrentTimeText("0:00");
						break;
						
					case Stopped:
						// onStop sets seekBar to null, so it is looked up again before being
						// reset.
						if (audio.seekBar == null)
						{
							audio.seekBar = (SeekBar)audio.findViewById(R.id.seekbar);
						}
						
						if (audio.seekBar != null)
						{
							audio.seekBar.setProgress(0);
						}
						
						audio.setCurrentTimeText("0:00");
						audio.updatePlayPauseButtons(false);
						
						if (audio.controlsHolder != null &&
							audio.timeCurrentView != null)
						{
							audio.controlsHolder.stopBlinking();
							audio.timeCurrentView.setVisibility(View.VISIBLE);
						}

						// Clears a track name but keeps the no_track placeholder, so a stopped
						// player shows either nothing or that placeholder.
						if (audio.statusText != null &&
							!audio.statusText.equals(audio.getString(R.string.no_track)))
						{
							audio.setTrackTitle("");
						}
						break;

					case Playing:
						// updateSeekBar reloads max, position and total time from the service and
						// schedules the next progress update while playing.
						audio.updateSeekBar();
						audio.updatePlayPauseButtons(true);
						
						if (audio.controlsHolder != null &&
							audio.timeCurrentView != null)
						{
							audio.controlsHolder.stopBlinking();
							audio.timeCurrentView.setVisibility(View.VISIBLE);
						}
						break;
						
					// Paused is the one state that starts blinking; Preparing, Stopped and Playing
					// all stop it and make the current time visible again.
					case Paused:
						audio.updatePlayPauseButtons(false);
						if (audio.controlsHolder != null)
						{
							audio.controlsHolder.startBlinking();
						}
						break;
	
					default:
						break;
				}
				
				// update the item that is/was playing to reflect new status
				BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
				
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
				
				// The cache entries follow the player's new state too.
				audio.refreshCacheState();
			}
			else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED".equals(action))
			{
				// Position updates are dropped while the seek bar is not held; the same int sets
				// both the bar and the formatted current time.
				if (audio.seekBar != null)
				{
					final int position = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", 0);
					audio.seekBar.setProgress(position);
					audio.setCurrentTimeText(TimeFormatter.format(position));
				}
			}
			else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
	            String extra = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");
	            
                // Missing or empty text falls back to no_track. A real text while the service is
                // Stopped is blanked, unless the title currently shows no_track, in which case the
                // new text is shown.
                if (extra == null || extra.length() == 0)
                {
                	extra = audio.getString(R.string.no_track);
                }
                else if (audio.audioService != null &&
                		 audio.audioService.getState() == PlayerState.Stopped &&
		                 audio.statusText != null &&
		                 !audio.statusText.equals(audio.getString(R.string.no_track)))
                {
                	// show a blank title while stopped
                	extra = "";
                }

                audio.setTrackTitle(extra);
			}
			else if ("com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if ("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(action))
			{
				final String extra = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
				
				// A null message leaves the current title unchanged.
				if (extra != null)
                {
                	audio.setTrackTitle(extra);
                }
			}
		}
	}
}
