package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection4 implements ServiceConnection {
   final Audio145906 activity;

   PlaybackServiceConnection4(Audio145906 activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The service's binder must be a ServiceBinder, or this cast throws.
      this.activity.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.activity.audioServiceBound = true;
      this.activity.refreshPlaybackState();
      Audio145906.updateControls();
      if(this.activity.audioService.getState() == PlayerState.Paused) {
         Audio145906.showPausedState(this.activity);
      }

      if(this.activity.playlist != null && this.activity.audioService != null) {
         Playlist servicePlaylist = this.activity.audioService.getPlaylist();
         // A non-empty service playlist replaces the activity's one only if canBeReplacedBy allows
         // it, and the adapter is pointed at it. A null or empty one is given the activity's
         // playlist. A non-empty one that cannot replace it leaves both as they are.
         if(servicePlaylist != null && servicePlaylist.size() != 0) {
            if(this.activity.playlist.canBeReplacedBy(servicePlaylist)) {
               this.activity.playlist = servicePlaylist;
               this.activity.audioService.notifyPlaylistChanged();
               AudioService service = this.activity.audioService;
               service.setPlaybackMode(Audio145906.getPlaybackMode());
               Audio145906.getPlaybackMode();
               PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
               if(adapter != null) {
                  adapter.setPlaylist(servicePlaylist);
               }
            }
         } else {
            this.activity.audioService.setPlaylist(this.activity.playlist);
            this.activity.audioService.notifyPlaylistChanged();
            AudioService service = this.activity.audioService;
            service.setPlaybackMode(Audio145906.getPlaybackMode());
         }

         Audio145906.getPlaybackMode();
         // Runs after the playlists are reconciled, so a pending selection is restored against the
         // final playlist.
         if(this.activity.pendingSelectionRestore) {
            Audio145906.restorePendingSelection(this.activity);
            Audio145906.finishPendingSelection(this.activity);
         }
      }

      Audio145906.onPlaybackServiceReady(this.activity);
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // Only the flag is cleared; audioService keeps its last value.
      this.activity.audioServiceBound = false;
   }
}
