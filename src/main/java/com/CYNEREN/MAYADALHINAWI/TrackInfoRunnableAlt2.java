package com.CYNEREN.MAYADALHINAWI;

final class TrackInfoRunnableAlt2 implements Runnable {
   final Audio145972 activity;
   final AudioItem item;
   final TrackMetadata info;
   
   TrackInfoRunnableAlt2(Audio145972 activity, AudioItem item, TrackMetadata info) {
      this.activity = activity;
      this.item = item;
      this.info = info;
   }

   /**
    * Closes dialog 3, posts and marks the track info, opens dialog 2, then requests more info for
    * the item's key.
    */
   @Override
   public final void run() {
      this.activity.removeDialog(3);
      Audio145972.postTrackInfo(this.activity, this.item, this.info);
      Audio145972.clearTrackInfo(this.activity);
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
      Audio145972.requestTrackInfo(this.activity, this.item.getKey());
   }
}
