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
    * Closes dialog 3 and shows dialog 2 filled from the metadata. After that it calls
    * requestPlaylistLoad with the item's URL.
    */
   public final void run() {
      this.audio.removeDialog(3);
      this.audio.applyTrackInfo(this.item, this.metadata);
      this.audio.updateTrackInfoViews();
      this.audio.showingTrackInfo = true;
      this.audio.showDialog(2);
      this.audio.requestPlaylistLoad(this.item.getUrl());
   }
}
