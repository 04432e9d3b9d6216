/*
 * Posted for Audio145967 with one item and its loaded metadata. applyStreamMetadata fills the
 * fields before the scroll reset and the flag are set, so dialog 2 opens with the new values.
 */
package com.CYNEREN.MAYADALHINAWI;

final class TrackPreparedRunnable implements Runnable {
   final Audio145967 audio;
   final AudioItem item;
   final TrackMetadata result;

   TrackPreparedRunnable(Audio145967 audio, AudioItem item, TrackMetadata result) {
      this.audio = audio;
      this.item = item;
      this.result = result;
   }

   /**
    * Closes dialog 3 and shows dialog 2 filled with the loaded metadata.
    */
   public final void run() {
      this.audio.removeDialog(3);
      // pendingItem and task are not touched on this path.
      this.audio.applyStreamMetadata(this.item, this.result);
      this.audio.trackInfoScrollY = 0;
      this.audio.showingTrackInfo = true;
      this.audio.showDialog(2);
   }
}
