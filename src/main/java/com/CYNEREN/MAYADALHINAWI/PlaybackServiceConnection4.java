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
      this.activity.service = (AudioService)((ServiceBinder)binder).getService();
      this.activity.bound = true;
      this.activity.updateSeekBar();
      Audio145906.class.getSimpleName();
      if(this.activity.service.getState() == PlayerState.Paused) {
         this.activity.pauseProgress();
      }

      if(this.activity.playlist != null && this.activity.service != null) {
         Playlist servicePlaylist = this.activity.service.getPlaylist();
         // A non-empty service playlist replaces the activity's one only if it is the same
         // playlist, and the adapter is pointed at it. A null or empty one is given the activity's
         // playlist. A non-empty one that cannot replace it leaves both as they are.
         if(servicePlaylist != null && servicePlaylist.size() != 0) {
            if(this.activity.playlist.isSamePlaylist(servicePlaylist)) {
               this.activity.playlist = servicePlaylist;
               this.activity.service.refresh();
               AudioService service = this.activity.service;
               service.setClientName(Audio145906.class.getName());
               Audio145906.class.getName();
               PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
               if(adapter != null) {
                  adapter.setPlaylist(servicePlaylist);
               }
            }
         } else {
            this.activity.service.setPlaylist(this.activity.playlist);
            this.activity.service.refresh();
            AudioService service = this.activity.service;
            service.setClientName(Audio145906.class.getName());
         }

         Audio145906.class.getName();
         // Runs after the playlists are reconciled, so a pending selection is restored against the
         // final playlist.
         if(this.activity.restoreScroll) {
            this.activity.updateListAdapter(this.activity.getListView());
            this.activity.restoreScroll = false;
         }
      }

      this.activity.updateSeekBar();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // Only the flag is cleared; service keeps its last value.
      this.activity.bound = false;
   }
}
