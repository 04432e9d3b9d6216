package com.CYNEREN.MAYADALHINAWI;

/**
 * Shows dialog 2 from metadata already loaded, then asks for details of the same item.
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
      Audio145906.applyTrackMetadata(this.activity, this.item, this.metadata);
      Audio145906.prepareTrackInfoDialog(this.activity);
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
      // The details request is made only after the dialog has been shown.
      Audio145906.requestTrackDetails(this.activity, this.item.getId());
   }
}
