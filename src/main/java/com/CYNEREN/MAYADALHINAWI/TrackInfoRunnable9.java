package com.CYNEREN.MAYADALHINAWI;

final class TrackInfoRunnable9 implements Runnable {
   final Audio145969 activity;
   final AudioItem item;
   final TrackMetadata info;
   
   TrackInfoRunnable9(Audio145969 activity, AudioItem item, TrackMetadata info) {
      this.activity = activity;
      this.item = item;
      this.info = info;
   }

   /**
    * Closes dialog 3, fills in and marks the track info, opens dialog 2, then requests more info
    * for the item's key.
    */
   @Override
   public final void run() {
      this.activity.removeDialog(3);
      Audio145969.showTrackInfo(this.activity, this.item, this.info);
      Audio145969.clearTrackInfo(this.activity);
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
      Audio145969.requestTrackInfo(this.activity, this.item.getKey());
   }
}
