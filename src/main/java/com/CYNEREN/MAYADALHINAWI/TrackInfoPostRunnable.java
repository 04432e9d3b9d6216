/*
 * Holds one item and its metadata for Audio146000. applyTrackInfo fills the fields, the scroll
 * offset resets to 0 and showingTrackInfo is set before the dialog opens.
 */
package com.CYNEREN.MAYADALHINAWI;

final class TrackInfoPostRunnable implements Runnable {
   final Audio146000 audio;
   final AudioItem item;
   final TrackMetadata metadata;

   TrackInfoPostRunnable(Audio146000 activity, AudioItem item, TrackMetadata metadata) {
      this.audio = activity;
      this.item = item;
      this.metadata = metadata;
   }

   /**
    * Swaps dialog 3 for info dialog 2 filled from the fetched metadata.
    */
   public final void run() {
      this.audio.removeDialog(3);
      this.audio.applyTrackInfo(this.item, this.metadata);
      this.audio.trackInfoScrollY = 0;
      this.audio.showingTrackInfo = true;
      this.audio.showDialog(2);
   }
}
