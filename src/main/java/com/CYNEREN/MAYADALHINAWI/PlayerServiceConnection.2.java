package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
   final Audio146000 audio;

   PlayerServiceConnection(Audio146000 activity) {
      this.audio = activity;
   }

   /**
    * Stores the bound service and reconciles playlists. finishConnect always runs last, even
    * without a playlist.
    */
   public final void onServiceConnected(ComponentName className, IBinder service) {
      this.audio.audioService = (AudioService)((ServiceBinder)service).getService();
      this.audio.serviceConnected = true;
      this.audio.updateSeekBar();
      Audio146000.syncPlaybackState();
      // When the service reports Paused, the activity's resumePlayback runs on connect.
      if(this.audio.audioService.getState() == PlayerState.Paused) {
         this.audio.resumePlayback();
      }

      if(this.audio.playlist != null && this.audio.audioService != null) {
         Playlist cachePlaylist = this.audio.audioService.getPlaylist();
         // If the service holds a non-empty playlist with the same items, the activity adopts that
         // instance. A different non-empty playlist is left untouched.
         if(cachePlaylist != null && cachePlaylist.size() != 0) {
            if(this.audio.playlist.hasSameItems(cachePlaylist)) {
               this.audio.playlist = cachePlaylist;
               this.audio.audioService.refresh();
               this.audio.audioService.setPosition(Audio146000.currentPlaybackPosition());
               Audio146000.currentPlaybackPosition();
               PlaylistAdapter cachedService = (PlaylistAdapter)this.audio.getListAdapter();
               if(cachedService != null) {
                  cachedService.setPlaylist(cachePlaylist);
               }
            }
         } else {
            // An empty or null service playlist is replaced by the activity's own.
            this.audio.audioService.setPlaylist(this.audio.playlist);
            this.audio.audioService.refresh();
            this.audio.audioService.setPosition(Audio146000.currentPlaybackPosition());
         }

         Audio146000.currentPlaybackPosition();
         // A pending sync flagged earlier is applied now, followed by the pending scroll.
         if(this.audio.pendingPlaylistSync) {
            this.audio.applyPendingSync();
            this.audio.applyPendingScroll();
         }
      }

      this.audio.finishConnect();
   }

   public final void onServiceDisconnected(ComponentName className) {
      this.audio.serviceConnected = false;
   }
}
