/*
 * Receives the load result for one item. Success passes the metadata to postTrackInfo, and error
 * codes -3 and -1 store the message in lastBadHtml.
 */
package com.CYNEREN.MAYADALHINAWI;

final class TrackErrorHandler implements TrackLoadListener3 {
   final Audio145966 audio;
   final AudioItem item;

   TrackErrorHandler(Audio145966 audio, AudioItem item) {
      this.audio = audio;
      this.item = item;
   }

   public final void onError(String message, int code) {
      String logMessage = "onError: " + code + " for: " + message;
      switch(code) {
      case -3:
      case -1:
         this.audio.lastBadHtml = message;
      // Any other code changes nothing. The cases -3 and -1 share one branch.
      default:
      }
   }

   public final void onLoaded(TrackMetadata metadata) {
      this.audio.postTrackInfo(this.item, metadata);
   }
}
