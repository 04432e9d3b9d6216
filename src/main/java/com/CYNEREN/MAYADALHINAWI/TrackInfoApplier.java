/*
 * Holds one item and its fetched metadata for Audio146001. The scroll offset resets to 0 and
 * showingTrackInfo is set before dialog 2 opens, so the info starts at the top.
 */
package com.CYNEREN.MAYADALHINAWI;

final class TrackInfoApplier implements Runnable {
   final Audio146001 audio;
   final AudioItem item;
   final TrackMetadata metadata;

   TrackInfoApplier(Audio146001 activity, AudioItem item, TrackMetadata metadata) {
      this.audio = activity;
      this.item = item;
      this.metadata = metadata;
   }

   /**
    * Closes dialog 3 and shows dialog 2 filled from the metadata.
    */
   public final void run() {
      this.audio.removeDialog(3);
      this.audio.setTrackInfo(this.item, this.metadata);
      this.audio.trackInfoScrollY = 0;
      this.audio.showingTrackInfo = true;
      this.audio.showDialog(2);
   }
}
