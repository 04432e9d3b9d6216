/*
 * Hands loaded metadata and the item to the activity's postTrackInfo. On error, only codes -3 and
 * -1 keep the source in lastMetadataHtml; other codes change nothing.
 */
package com.CYNEREN.MAYADALHINAWI;

final class PlayerTrackCallback implements TrackLoadListener3 {
   final Audio145905 activity;
   final AudioItem item;

   PlayerTrackCallback(Audio145905 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onLoaded(TrackMetadata metadata) {
      this.activity.postTrackInfo(this.item, metadata);
   }

   @Override
   public final void onError(String source, int errorCode) {
      String message = "onError: " + errorCode + " for: " + source;
      switch(errorCode) {
      case -3:
      case -1:
         this.activity.lastMetadataHtml = source;
         break;
      default:
         break;
      }
   }
}
