/*
 * Relays the result of loading one item's track to Audio145969. Loaded metadata goes to
 * postTrackInfo together with the item. An error does not change the display, and at most records
 * the name.
 */
package com.CYNEREN.MAYADALHINAWI;

final class TrackLoadCallback6 implements TrackLoadListener3 {
   final Audio145969 activity;
   final AudioItem item;
   
   TrackLoadCallback6(Audio145969 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onLoaded(TrackMetadata metadata) {
      this.activity.postTrackInfo(this.item, metadata);
   }

   @Override
   public final void onError(String name, int code) {
      // The text built from code and name is not passed on from this method.
      String message = "onError: " + code + " for: " + name;
      // Only codes -1 and -3 store the name in lastBadHtml; every other code leaves it unchanged.
      switch(code) {
      case -3:
      case -1:
         this.activity.lastBadHtml = name;
         break;
      default:
         break;
      }
   }
}
