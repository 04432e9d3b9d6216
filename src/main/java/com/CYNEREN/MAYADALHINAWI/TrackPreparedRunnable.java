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
    * Closes dialog 3, shows dialog 2 filled with the loaded metadata, then requests more details
    * by track id.
    */
   public final void run() {
      this.audio.removeDialog(3);
      Audio145967.showTrackInfo(this.audio, this.item, this.result);
      Audio145967.updateTrackInfoViews(this.audio);
      this.audio.showingTrackInfo = true;
      this.audio.showDialog(2);
      Audio145967.loadTrackInfo(this.audio, this.item.getId());
   }
}
