/*
 * Turns the audio service's broadcasts into updates of the activity's play and pause buttons, seek
 * bar, time text and track title. The activity creates and registers it in onStart and unregisters
 * it in onStop. Every broadcast is dropped unless isPlayingPlaylist reports that the service holds
 * this activity's playlist. A state change is read as a PlayerState name from the STATE extra,
 * applied to the controls, and then the list rows are redrawn. Position broadcasts move the seek
 * bar and time, and now-playing text and error broadcasts set the title.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio145995$AudioServiceReceiver extends BroadcastReceiver
{
	final Audio145995 activity;

	public Audio145995$AudioServiceReceiver(final Audio145995 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		final String action = intent.getAction();
		
		// Only react while this activity's playlist is the one being played
		final boolean isPlayingPlaylist = activity.isPlayingPlaylist();
		if (isPlayingPlaylist)
		{
			if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action))
			{
				final String stateName = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE");
				final int playerType = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);
				// valueOf throws if the STATE extra is missing or is not a PlayerState constant
				// name, so every STATE_CHANGED broadcast has to carry a valid name.
				final PlayerState state = PlayerState.valueOf(stateName);
				
				switch (state)
				{
					// Paused starts the blinking of the current-time text. Playing, Stopped and
					// Preparing stop it and make the time view visible again, so the time is never
					// left hidden mid-blink.
					case Paused:
						Audio145995.setPlayingControls(activity, false);
						if (activity.progressIndicator != null)
						{
							activity.progressIndicator.startBlinking();
						}
						break;
						
					case Playing:
						Audio145995.isSeekBarSyncEnabled();
						activity.updateSeekBar();
						
						Audio145995.setPlayingControls(activity, true);
						
						if (activity.progressIndicator != null && activity.currentTimeView != null)
						{
							activity.progressIndicator.stopBlinking();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						break;
						
					case Stopped:
						
						// onStop clears the seek bar field, so it is looked up again here before
						// being reset to zero.
						if (activity.seekBar == null)
						{
							activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
						}
						if (activity.seekBar != null)
						{
							activity.seekBar.setProgress(0);
						}
						
						activity.setCurrentTimeText("0:00");
						
						Audio145995.setPlayingControls(activity, false);
						
						if (activity.progressIndicator != null && activity.currentTimeView != null)
						{
							activity.progressIndicator.stopBlinking();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						
						// The title is cleared only when it is not already the no_track text.
						// setTrackTitle also stores the new value in statusText, which this check
						// and the NOW_PLAYING branch read.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
						{
							activity.setTrackTitle("");
						}
						break;
						
					case Preparing:
						if (activity.audioService != null)
						{
							// The title comes from the service itself, because no text extra comes
							// with a state change.
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						Audio145995.setPlayingControls(activity, true);
						if (activity.progressIndicator != null && activity.currentTimeView != null)
						{
							activity.progressIndicator.stopBlinking();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar != null)
						{
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTimeText("0:00");
						break;
				}
				
				// Rows are redrawn after every state change, whichever state it was.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED".equals(action))
			{
				// Without a seek bar the position is dropped, not queued, and updateSeekBar sets
				// the bar up again from the service later.
				if (activity.seekBar != null)
				{
					final int position = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTimeText(Audio145995.formatTime(position));
				}
				else
				{
					Audio145995.isPositionLoggingEnabled();
				}
			}
			else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				Audio145995.isNowPlayingEnabled();
				final String stateName = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");
				String nowPlaying = stateName;
				
				// Missing or empty text shows no_track. Non-empty text becomes an empty title only
				// while the service is stopped and the current title is not no_track. In every
				// other case it is shown as sent.
				if (stateName != null && stateName.length() != 0)
				{
					if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped)
					{
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
						{
							nowPlaying = "";
						}
					}
				}
				else
				{
					nowPlaying = activity.getString(R.string.no_track);
				}
				
				activity.setTrackTitle(nowPlaying);
			}
			else if (!"com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED".equals(action)
					&& "com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(action))
			{
				// Only the ERROR action gets here, and TRACK_CHANGED changes nothing even though
				// onStart registers it. A null message leaves the title as it was.
				final String errorMessage = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");
				if (errorMessage != null)
				{
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
