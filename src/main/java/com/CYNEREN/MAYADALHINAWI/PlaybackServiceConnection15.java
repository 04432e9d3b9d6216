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
      this.activity.serviceConnected = true;
      this.activity.updateSeekBar();
      Audio145969.refreshStatus();
      if(this.activity.audioService.getState() == PlayerState.Paused) {
         Audio145969.onPausedOnConnect(this.activity);
      }

      if(this.activity.playlist != null && this.activity.audioService != null) {
         Playlist servicePlaylist = this.activity.audioService.getPlaylist();
         // An absent or empty service playlist takes the activity's playlist, then the saved
         // position is selected.
         if(servicePlaylist == null || servicePlaylist.size() == 0) {
            this.activity.audioService.setPlaylist(this.activity.playlist);
            this.activity.audioService.reload();
            AudioService service = this.activity.audioService;
            service.selectTrack(Audio145969.getSavedPosition());
         } else if(this.activity.playlist.differsFrom(servicePlaylist)) {
            this.activity.playlist = servicePlaylist;
            this.activity.audioService.reload();
            AudioService service = this.activity.audioService;
            service.selectTrack(Audio145969.getSavedPosition());
            Audio145969.getSavedPosition();
            PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
            if(adapter != null) {
               adapter.setPlaylist(servicePlaylist);
            }

         }

         Audio145969.getSavedPosition();
         // A pending refresh restores the current track and redraws the playback controls once the
         // service is known.
         if(this.activity.pendingRefresh) {
            Audio145969.restoreCurrentTrack(this.activity);
            Audio145969.refreshPlaybackUi(this.activity);
         }
      }

      Audio145969.finishServiceSetup(this.activity);
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // Only the flag is cleared; audioService keeps its last reference.
      this.activity.serviceConnected = false;
   }
}
