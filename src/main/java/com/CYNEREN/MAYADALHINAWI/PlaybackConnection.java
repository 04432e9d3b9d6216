/*
 * Connects Audio146011 to the audio service and reconciles their playlists. On connect it stores
 * the service, refreshes the seek bar and starts the progress blink if the player is paused. It
 * then either adopts the service's matching playlist or hands the activity's playlist to the
 * service. If needsReload is set, it also rebuilds the list adapter. On disconnect it only clears
 * serviceBound.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackConnection implements ServiceConnection {
  final Audio146011 activity;

  PlaybackConnection(Audio146011 activity) {
    super();
    this.activity = activity;
  }

  public final void onServiceConnected(ComponentName name, IBinder service) {
    this.activity.audioService = ((AudioService)((ServiceBinder)service).getService());
    this.activity.serviceBound = true;
    this.activity.refreshSeekBar();
    Audio146011.class.getSimpleName();
    if(this.activity.audioService.getState() == PlayerState.Paused) {
      this.activity.startProgressBlink();
    }

    if(this.activity.playlist != null) {
      if(this.activity.audioService != null) {
        Playlist audioServiceList = this.activity.audioService.getPlaylist();
        // A non-empty service playlist wins: if it matches, the activity adopts it and the adapter
        // is pointed at it. A missing or empty one is replaced by the activity's playlist.
        if(audioServiceList != null && audioServiceList.size() != 0) {
          // A non-empty service playlist that is a different playlist is left alone: neither side
          // changes, and the service is not given this client's name.
          if(this.activity.playlist.isSamePlaylist(audioServiceList)) {
            this.activity.playlist = audioServiceList;
            this.activity.audioService.refresh();
            this.activity.audioService.setClientName(Audio146011.class.getName());
            Audio146011.class.getName();
            PlaylistAdapter adapter = ((PlaylistAdapter)this.activity.getListAdapter());
            if(adapter != null) {
              adapter.setPlaylist(audioServiceList);
            }
          }
        }
        else {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.refresh();
          this.activity.audioService.setClientName(Audio146011.class.getName());
        }

        Audio146011.class.getName();
        // Runs in every case that reaches here, matched or not.
        if(this.activity.needsReload) {
          this.activity.updateListAdapter(this.activity.getListView());
        }
      }
    }

    // Refreshed a second time so the bar reflects the playlist the service now holds.
    this.activity.refreshSeekBar();
  }

  public final void onServiceDisconnected(ComponentName name) {
    this.activity.serviceBound = false;
  }
}
