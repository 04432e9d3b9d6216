/*
 * Carries an item and its metadata to Audio145969, which receives both through setTrackInfo and
 * then opens the info dialog at the top.
 */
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
    * Closes dialog 3, fills in and marks the track info, opens dialog 2.
    */
   @Override
   public final void run() {
      this.activity.removeDialog(3);
      this.activity.setTrackInfo(this.item, this.info);
      // The scroll is reset after setTrackInfo, so the new info opens at the top, not at the
      // offset left by an earlier view.
      this.activity.trackInfoScrollY = 0;
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
   }
}
