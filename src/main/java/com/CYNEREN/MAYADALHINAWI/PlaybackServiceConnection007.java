/*
 * Binds Audio146007 to the playback service: on connect it stores the service, updates the seek
 * bar, pauses the progress display if the player is paused, then reconciles playlists with the
 * service before updating the seek bar again. On disconnect only the connected flag is cleared.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection007 implements ServiceConnection {
  final Audio146007 activity;

  PlaybackServiceConnection007(Audio146007 activity) {
    super();
    this.activity = activity;
  }

  public final void onServiceConnected(ComponentName name, IBinder service) {
    this.activity.audioService = ((AudioService)((ServiceBinder)service).getService());
    this.activity.serviceConnected = true;
    this.activity.updateSeekBar();
    Audio146007.class.getSimpleName();
    if(this.activity.audioService.getState() == PlayerState.Paused) {
      Audio146007.pauseProgressDisplay(this.activity);
    }

    // Without an activity playlist nothing is reconciled and the list is not refreshed.
    if(this.activity.playlist != null) {
      if(this.activity.audioService != null) {
        Playlist audioServiceList = this.activity.audioService.getPlaylist();
        // A non-empty service playlist that is the same playlist wins: the activity adopts that copy
        // and the adapter is pointed at it. A missing or empty one is replaced by the activity's
        // playlist.
        if(audioServiceList != null && audioServiceList.size() != 0) {
          // A non-empty service playlist that is a different playlist is left alone, so neither
          // side changes.
          if(this.activity.playlist.isSamePlaylist(audioServiceList)) {
            this.activity.playlist = audioServiceList;
            this.activity.audioService.refresh();
            this.activity.audioService.setClientName(Audio146007.class.getName());
            Audio146007.class.getName();
            PlaylistAdapter adapter = ((PlaylistAdapter)this.activity.getListAdapter());
            if(adapter != null) {
              adapter.setPlaylist(audioServiceList);
            }
          }
        }
        else {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.refresh();
          this.activity.audioService.setClientName(Audio146007.class.getName());
        }

        Audio146007.class.getName();
        // The list view is refreshed only when needsSync is set, after the playlists are settled,
        // whether or not the service copy was adopted.
        if(this.activity.needsSync) {
          Audio146007.refreshListAdapter(this.activity, this.activity.getListView());
        }
      }
    }

    this.activity.updateSeekBar();
  }

  public final void onServiceDisconnected(ComponentName name) {
    // The service reference is kept; only the flag marks it unusable.
    this.activity.serviceConnected = false;
  }
}
