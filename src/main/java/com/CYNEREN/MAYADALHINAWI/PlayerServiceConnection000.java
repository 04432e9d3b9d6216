/*
 * Links Audio146000 to the player service. On connect it stores the service, marks it connected,
 * updates the seek bar and reconciles playlists. If the service holds the same playlist, the
 * activity and its adapter adopt the service's copy. If it holds none, it is given the activity's
 * playlist. A different non-empty service playlist is left in place.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection000 implements ServiceConnection {
   final Audio146000 audio;

   PlayerServiceConnection000(Audio146000 activity) {
      this.audio = activity;
   }

   public final void onServiceConnected(ComponentName className, IBinder service) {
      // Any binder that is not a ServiceBinder throws ClassCastException here.
      this.audio.audioService = (AudioService)((ServiceBinder)service).getService();
      this.audio.serviceConnected = true;
      this.audio.updateSeekBar();
      Audio146000.class.getSimpleName();
      // When the service reports Paused, the current time blinks from the connect on.
      if(this.audio.audioService.getState() == PlayerState.Paused) {
         this.audio.progressTicker.startBlinking();
      }

      if(this.audio.playlist != null && this.audio.audioService != null) {
         Playlist cachePlaylist = this.audio.audioService.getPlaylist();
         // A null or empty service playlist counts as none, so the activity's list is pushed to
         // the service.
         if(cachePlaylist != null && cachePlaylist.size() != 0) {
            if(this.audio.playlist.isSamePlaylist(cachePlaylist)) {
               this.audio.playlist = cachePlaylist;
               this.audio.audioService.refresh();
               this.audio.audioService.setClientName(Audio146000.class.getName());
               Audio146000.class.getName();
               PlaylistAdapter cachedService = (PlaylistAdapter)this.audio.getListAdapter();
               if(cachedService != null) {
                  cachedService.setPlaylist(cachePlaylist);
               }
            }
         } else {
            this.audio.audioService.setPlaylist(this.audio.playlist);
            this.audio.audioService.refresh();
            this.audio.audioService.setClientName(Audio146000.class.getName());
         }

         Audio146000.class.getName();
         // The list is set up again only while a pending sync is flagged.
         if(this.audio.pendingPlaylistSync) {
            this.audio.updateListAdapter(this.audio.getListView());
         }
      }

      // The seek bar is updated again, after the playlist may have been swapped.
      this.audio.updateSeekBar();
   }

   public final void onServiceDisconnected(ComponentName className) {
      // Only the flag is cleared; the audioService reference stays set.
      this.audio.serviceConnected = false;
   }
}
