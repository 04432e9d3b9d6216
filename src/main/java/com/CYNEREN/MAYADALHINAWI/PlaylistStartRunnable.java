/*
 * Closes dialog 3, passes the item and metadata to postTrackInfo, then sets scroll and the showing
 * flag before opening dialog 2.
 */
package com.CYNEREN.MAYADALHINAWI;

/**
 * Shows dialog 2 from metadata already loaded.
 */
final class PlaylistStartRunnable implements Runnable {
   final Audio145906 activity;
   final AudioItem item;
   final TrackMetadata metadata;

   PlaylistStartRunnable(Audio145906 activity, AudioItem item, TrackMetadata metadata) {
      this.activity = activity;
      this.item = item;
      this.metadata = metadata;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      this.activity.postTrackInfo(this.item, this.metadata);
      // Set after postTrackInfo returns, so the dialog starts at the top whatever that call leaves
      // in infoScrollY.
      this.activity.infoScrollY = 0;
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
   }
}
