/*
 * Applies the playlist manager's broadcasts to the activity. A loaded or expanded list replaces
 * the activity's playlist, keeps the repeat mode and play order read just before, is handed to the
 * service, and the rows and mode indicators are redrawn. A list that could not be loaded makes the
 * activity call expandPlaylist, whose result comes back here as PLAYLIST_EXPANDED. The refresh
 * spinner is hidden when expansion ends, either with PLAYLIST_EXPANDED or with an ERROR carrying
 * ERROR_EXPANDING.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146004$PlaylistManagerReceiver extends BroadcastReceiver
{
  final Audio146004 activity;

  public Audio146004$PlaylistManagerReceiver(Audio146004 activity)
  {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    // Cleared when there is no service or when the service's list is a different playlist; only
    // while it stays true does the service take the new list directly. A service with a null list
    // leaves it true.
    boolean servicePlaylistMatchesList = true;
    String action = intent.getAction();

    if ("com.CYNEREN.MAYADALHINAWI.Audio146004.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
    {
      // Checked against the old list, before it is replaced, so the test asks whether the service
      // was following this activity.
      if ((this.activity.audioService == null) || ((this.activity.audioService.getPlaylist() != null) && (!this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist))))
      {
        servicePlaylistMatchesList = false;
      }

      // Read before the new list is installed, so the new list takes the stored repeat mode and
      // play order instead of whatever it carries.
      RepeatMode oldRepeatMode = this.activity.getRepeatMode();

      PlayOrder oldPlayOrder = this.activity.getPlaylistMode();

      Playlist playlist = Audio146004_PlaylistManager.getCurrentPlaylist();
      if (null != playlist)
      {
        this.activity.playlist = playlist;
        this.activity.playlist.setRepeatMode(oldRepeatMode);
        this.activity.playlist.setPlayOrder(oldPlayOrder);

        Audio146004.syncServicePlaylist(this.activity, this.activity.playlist);

        Audio146004.refreshList(this.activity, this.activity.getListView());

        Audio146004.updateModeIndicators(this.activity);

        // Only this path saves; the expanded path relies on expandPlaylist having asked the
        // manager to save after expanding.
        this.activity.savePlaylist();

        if (servicePlaylistMatchesList)
        {
          // Safe only because a null service cleared the flag above.
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.refresh();
        }

        this.activity.updateSeekBarState();

        // A paused track on this list gets its blinking time back after the rows are rebuilt.
        if ((this.activity.audioService != null) && (this.activity.isPlayingPlaylist()) && (this.activity.audioService.getState() == PlayerState.Paused))
        {
          Audio146004.startTimeBlink(this.activity);
        }
      }
    }
    else if ("com.CYNEREN.MAYADALHINAWI.Audio146004.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
    {
      this.activity.expandPlaylist();
    }
    else if ("com.CYNEREN.MAYADALHINAWI.Audio146004.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
    {
      if ((this.activity.audioService == null) || ((this.activity.audioService.getPlaylist() != null) && (!this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist))))
      {
        servicePlaylistMatchesList = false;
      }

      RepeatMode oldRepeatMode = this.activity.getRepeatMode();

      PlayOrder oldPlayOrder = this.activity.getPlaylistMode();

      Playlist playlist = Audio146004_PlaylistManager.getCurrentPlaylist();
      if (null != playlist)
      {
        this.activity.playlist = playlist;
        this.activity.playlist.setRepeatMode(oldRepeatMode);
        this.activity.playlist.setPlayOrder(oldPlayOrder);

        Audio146004.syncServicePlaylist(this.activity, this.activity.playlist);

        Audio146004.refreshList(this.activity, this.activity.getListView());

        Audio146004.updateModeIndicators(this.activity);

        if (servicePlaylistMatchesList)
        {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.refresh();
        }
      }

      // Runs even when no playlist came back, so the spinner does not stay after expansion ends.
      this.activity.hideRefreshProgress();
    }
    else if ((!"com.CYNEREN.MAYADALHINAWI.Audio146004.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
      && ("com.CYNEREN.MAYADALHINAWI.Audio146004.PlaylistManager.broadcast.ERROR".equals(action)))
    {
      // PLAYLIST_SAVED fails the test above and does nothing. A status that is not a
      // PlaylistStatus name makes valueOf throw; only ERROR_EXPANDING hides the spinner, and other
      // statuses are ignored.
      String status = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.PlaylistManager.extra.STATUS");

      if (status != null)
      {
        PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);

        switch (playlistStatus)
        {
        case ERROR_EXPANDING:
          this.activity.hideRefreshProgress();
          break;
        default:
          break;
        }
      }
    }
  }
}
