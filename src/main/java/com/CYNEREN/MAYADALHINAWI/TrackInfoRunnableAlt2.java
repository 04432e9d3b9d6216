/*
 * Carries an item and its metadata to Audio145972 and, when run, passes them to its static
 * setTrackInfo helper. It then resets the stored scroll position before dialog 2 opens.
 */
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
    * Closes dialog 3, fills and marks the track info, and opens dialog 2.
    */
   @Override
   public final void run() {
      this.activity.removeDialog(3);
      Audio145972.setTrackInfo(this.activity, this.item, this.info);
      Audio145972.resetTrackInfoScrollY(this.activity);
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
   }
}
