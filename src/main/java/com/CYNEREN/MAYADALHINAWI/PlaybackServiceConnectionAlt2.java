/*
 * Handles the binding of Audio145972 to the playback service. On connect it stores the service,
 * marks it connected, updates the seek bar, and pauses the progress indicator when playback is
 * paused. It then lines up the playlists: an empty service gets the activity's list, and the same
 * list held by the service becomes the one object shared by the activity and the adapter. A
 * pending refresh rebuilds the list after that. Disconnect clears only the connected flag.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionAlt2 implements ServiceConnection {
   final Audio145972 activity;
   
   PlaybackServiceConnectionAlt2(Audio145972 activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The casts assume a ServiceBinder that returns an AudioService; any other binder throws
      // ClassCastException.
      this.activity.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.activity.serviceConnected = true;
      this.activity.updateSeekBar();
      Audio145972.class.getSimpleName();
      if(this.activity.audioService.getState() == PlayerState.Paused) {
         Audio145972.pauseProgressIndicator(this.activity);
      }

      // Without an activity playlist, the reconciliation and the pending refresh are both skipped.
      if(this.activity.playlist != null && this.activity.audioService != null) {
         Playlist servicePlaylist = this.activity.audioService.getPlaylist();
         // An absent or empty service playlist takes the activity's playlist, then the client name
         // is set. A service playlist that is the same playlist replaces the activity's instance.
         if(servicePlaylist == null || servicePlaylist.size() == 0) {
            this.activity.audioService.setPlaylist(this.activity.playlist);
            this.activity.audioService.refresh();
            AudioService service = this.activity.audioService;
            service.setClientName(Audio145972.class.getName());
         } else if(this.activity.playlist.isSamePlaylist(servicePlaylist)) {
            this.activity.playlist = servicePlaylist;
            this.activity.audioService.refresh();
            AudioService service = this.activity.audioService;
            service.setClientName(Audio145972.class.getName());
            Audio145972.class.getName();
            // The adapter must be a PlaylistAdapter; when it is null, only the activity's field is
            // switched.
            PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
            if(adapter != null) {
               adapter.setPlaylist(servicePlaylist);
            }

         }

         Audio145972.class.getName();
         // A pending refresh sets up the list again, restoring its position, once the service is
         // known.
         if(this.activity.pendingRefresh) {
            Audio145972.refreshListAdapter(this.activity, this.activity.getListView());
         }
      }

      // updateSeekBar runs again after the reconciliation, so it sees the playlist chosen above.
      this.activity.updateSeekBar();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.activity.serviceConnected = false;
   }
}
