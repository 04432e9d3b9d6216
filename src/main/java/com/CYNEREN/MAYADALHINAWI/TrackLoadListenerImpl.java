/*
 * Forwards an item's loaded metadata to Audio146000.postTrackInfo. On error codes -1 and -3 it
 * stores the failing url in lastBad7Html, and it ignores all other codes.
 */
package com.CYNEREN.MAYADALHINAWI;

final class TrackLoadListenerImpl implements TrackLoadListener3 {
   final Audio146000 audio;
   final AudioItem item;

   TrackLoadListenerImpl(Audio146000 activity, AudioItem item) {
      this.audio = activity;
      this.item = item;
   }

   @Override
   public final void onLoaded(TrackMetadata metadata) {
      this.audio.postTrackInfo(this.item, metadata);
   }

   @Override
   public final void onError(String url, int errorCode) {
      String message = "onError: " + errorCode + " for: " + url;
      switch(errorCode) {
      case -3:
      case -1:
         this.audio.lastBad7Html = url;
      default:
      }
   }
}
