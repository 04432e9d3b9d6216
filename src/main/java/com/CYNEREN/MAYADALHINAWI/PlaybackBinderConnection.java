/*
 * Connects Audio145967 to the playback service. On connect it stores the service, sets
 * serviceBound, updates the seek bar and starts blinking if the player is paused. It then
 * reconciles playlists: a matching non-empty service playlist replaces the activity's own and goes
 * to the adapter, while an empty or missing one is replaced by the activity's playlist. A pending
 * list sync is restored and the seek bar is updated again. Disconnect only clears serviceBound.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackBinderConnection implements ServiceConnection {
   final Audio145967 audio;

   PlaybackBinderConnection(Audio145967 audio) {
      this.audio = audio;
   }

   public final void onServiceConnected(ComponentName className, IBinder binder) {
      this.audio.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.audio.serviceBound = true;
      this.audio.updateSeekBar();
      Audio145967.class.getSimpleName();
      // A paused player sets the current time blinking as soon as the connection is up.
      if(this.audio.audioService.getState() == PlayerState.Paused) {
         this.audio.progressUpdater.startBlinking();
      }

      // With no activity playlist, playlist syncing and list restore are skipped, and only the
      // seek bar is updated.
      if(this.audio.playlist != null && this.audio.audioService != null) {
         Playlist servicePlaylist = this.audio.audioService.getPlaylist();
         if(servicePlaylist != null && servicePlaylist.size() != 0) {
            // A non-empty service playlist that differs is left as it is. The activity keeps its
            // own list, and setClientName is not called.
            if(this.audio.playlist.isSamePlaylist(servicePlaylist)) {
               this.audio.playlist = servicePlaylist;
               this.audio.audioService.refresh();
               this.audio.audioService.setClientName(Audio145967.class.getName());
               Audio145967.class.getName();
               PlaylistAdapter adapter = (PlaylistAdapter)this.audio.getListAdapter();
               if(adapter != null) {
                  adapter.setPlaylist(servicePlaylist);
               }
            }
         } else {
            this.audio.audioService.setPlaylist(this.audio.playlist);
            this.audio.audioService.refresh();
            this.audio.audioService.setClientName(Audio145967.class.getName());
         }

         Audio145967.class.getName();
         if(this.audio.needsSync) {
            this.audio.restoreListState(this.audio.getListView());
         }
      }

      this.audio.updateSeekBar();
   }

   public final void onServiceDisconnected(ComponentName className) {
      this.audio.serviceBound = false;
   }
}
