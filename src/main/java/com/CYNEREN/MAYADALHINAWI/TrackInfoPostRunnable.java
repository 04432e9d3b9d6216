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
    * Swaps dialog 3 for info dialog 2 filled from the fetched metadata. After that it calls
    * beginDownload with the item's URL.
    */
   public final void run() {
      this.audio.removeDialog(3);
      this.audio.postTrackInfo(this.item, this.metadata);
      this.audio.updateTrackInfoViews();
      this.audio.showingTrackInfo = true;
      this.audio.showDialog(2);
      this.audio.beginDownload(this.item.getUrl());
   }
}
