/*
 * Passes loaded metadata and the item to the activity's startTrackInfo; errors only record the
 * source for two codes.
 */
package com.CYNEREN.MAYADALHINAWI;

final class PlaylistTrackCallback implements TrackLoadListener3 {
   final Audio145906 activity;
   final AudioItem item;

   PlaylistTrackCallback(Audio145906 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onLoaded(TrackMetadata metadata) {
      this.activity.startTrackInfo(this.item, metadata);
   }

   @Override
   public final void onError(String source, int errorCode) {
      String message = "onError: " + errorCode + " for: " + source;
      switch(errorCode) {
      // Only codes -3 and -1 keep the source in lastBadHtml; all other codes are dropped.
      case -3:
      case -1:
         this.activity.lastBadHtml = source;
         break;
      default:
         break;
      }
   }
}
