/*
 * Mirrors the audio service's broadcasts on the activity's player controls. State changes switch
 * the play and pause buttons, reset or refresh the seek bar, and start or stop the blinking time.
 * Position broadcasts move the seek bar, and text and error broadcasts set the track title. The
 * receiver reads and writes the activity's package-visible fields directly. It ignores every
 * broadcast unless the activity's list is the same playlist as the one the service holds.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio146004$AudioServiceReceiver extends BroadcastReceiver
{
  final Audio146004 activity;

  public Audio146004$AudioServiceReceiver(Audio146004 activity)
  {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();

    // isPlayingPlaylist is false when the service or the list is missing, so none of the branches
    // below can see a null audioService through that route.
    if (this.activity.isPlayingPlaylist())
    {
      if ("com.CYNEREN.MAYADALHINAWI.broadcast.STATE_CHANGED".equals(action))
      {
        String stateName = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATE");

        int playerType = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.PLAYER_TYPE", 0);

        // Enum valueOf throws IllegalArgumentException for a name that is not a PlayerState and
        // NullPointerException when the STATE extra is absent.
        PlayerState state = PlayerState.valueOf(stateName);

        switch (state)
        {
        // Preparing shows the pause button, stops any blinking and zeroes the seek bar and time
        // before the first position broadcast arrives. The title is taken from the service when
        // the service is known.
        case Preparing:
          if (this.activity.audioService != null)
          {
            this.activity.setTrackTitleText(this.activity.audioService.getNowPlayingText());
          }

          Audio146004.showPlayPauseButtons(this.activity, true);

          Audio146004.stopTimeBlink(this.activity);

          if (this.activity.seekBar != null)
          {
            this.activity.seekBar.setProgress(0);
          }

          this.activity.setCurrentTimeText("0:00");

          break;
        // On Stopped the title is blanked unless it already holds the no-track text, so that
        // message stays on screen.
        case Stopped:
          Audio146004.resetSeekBar(this.activity);

          Audio146004.showPlayPauseButtons(this.activity, false);

          Audio146004.stopTimeBlink(this.activity);

          if ((this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))))
          {
            this.activity.setTrackTitleText("");
          }

          break;
        case Playing:
          this.activity.updateSeekBarState();

          Audio146004.showPlayPauseButtons(this.activity, true);

          Audio146004.stopTimeBlink(this.activity);

          break;
        // Paused is the only state that starts the blinking time; Preparing, Stopped and Playing
        // each stop it.
        case Paused:
          Audio146004.showPlayPauseButtons(this.activity, false);

          Audio146004.startTimeBlink(this.activity);

          break;
        default:
          break;
        }

        // Rows are redrawn after every state change, whatever the state, and the cache-state task
        // runs again right after.
        BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
        if (adapter != null)
        {
          adapter.notifyDataSetChanged();
        }

        // The cache entries follow the player's new state too.
        this.activity.refreshCacheState();
      }
      else if ("com.CYNEREN.MAYADALHINAWI.broadcast.POSITION_CHANGED".equals(action))
      {
        if (this.activity.seekBar != null)
        {
          // A missing extra gives 0, which moves the bar and the time text back to the start.
          int position = intent.getIntExtra("com.CYNEREN.MAYADALHINAWI.extra.SEEK_POSITION", 0);

          this.activity.seekBar.setProgress(position);

          this.activity.setCurrentTimeText(Audio146004.formatTime(position));
        }
      }
      else if ("com.CYNEREN.MAYADALHINAWI.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
        String nowPlaying = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.NOW_PLAYING_TEXT");

        // A non-empty text is blanked while the service is stopped and the title is not the
        // no-track text, matching the Stopped branch. An empty or missing text is replaced by the
        // no-track text.
        if ((nowPlaying != null) && (nowPlaying.length() != 0))
        {
          if ((this.activity.audioService != null) && (this.activity.audioService.getState() == PlayerState.Stopped) && (this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))))
          {
            nowPlaying = "";
          }
        }
        else
        {
          nowPlaying = this.activity.getString(R.string.no_track);
        }

        this.activity.setTrackTitleText(nowPlaying);
      }
      else if ((!"com.CYNEREN.MAYADALHINAWI.broadcast.TRACK_CHANGED".equals(action))
        && ("com.CYNEREN.MAYADALHINAWI.broadcast.ERROR".equals(action)))
      {
        // TRACK_CHANGED fails the test above and changes nothing, so only ERROR reaches here. A
        // null message leaves the title as it is.
        String errorMessage = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE");

        if (errorMessage != null)
        {
          this.activity.setTrackTitleText(errorMessage);
        }
      }
    }
  }
}
