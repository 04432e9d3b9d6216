package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection15 implements ServiceConnection {
   final Audio145969 activity;
   
   PlaybackServiceConnection15(Audio145969 activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The binder must be a ServiceBinder whose service is an AudioService; any other binder
      // throws ClassCastException.
      this.activity.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.activity.serviceBound = true;
      this.activity.refreshPlaybackUi();
      Audio145969.class.getSimpleName();
      if(this.activity.audioService.getState() == PlayerState.Paused) {
         this.activity.stopProgressIndicator();
      }

      if(this.activity.playlist != null && this.activity.audioService != null) {
         Playlist servicePlaylist = this.activity.audioService.getPlaylist();
         // An absent or empty service playlist takes the activity's playlist, then the service is
         // told which screen it plays for.
         if(servicePlaylist == null || servicePlaylist.size() == 0) {
            this.activity.audioService.setPlaylist(this.activity.playlist);
            this.activity.audioService.refresh();
            AudioService service = this.activity.audioService;
            service.setClientName(Audio145969.class.getName());
         } else if(this.activity.playlist.isSamePlaylist(servicePlaylist)) {
            // The same playlist held by the service replaces the activity's list and the
            // adapter's data.
            this.activity.playlist = servicePlaylist;
            this.activity.audioService.refresh();
            AudioService service = this.activity.audioService;
            service.setClientName(Audio145969.class.getName());
            Audio145969.class.getName();
            PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
            if(adapter != null) {
               adapter.setPlaylist(servicePlaylist);
            }

         }

         Audio145969.class.getName();
         // A pending list restore sets the list up again once the service is known.
         if(this.activity.needsListRestore) {
            this.activity.restoreListState(this.activity.getListView());
         }
      }

      this.activity.refreshPlaybackUi();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // Only the flag is cleared; audioService keeps its last reference.
      this.activity.serviceBound = false;
   }
}
