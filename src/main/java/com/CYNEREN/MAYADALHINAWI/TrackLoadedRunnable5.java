package com.CYNEREN.MAYADALHINAWI;

final class TrackLoadedRunnable5 implements Runnable {
   final Audio145966 audio;
   final AudioItem item;
   final TrackMetadata result;

   TrackLoadedRunnable5(Audio145966 audio, AudioItem item, TrackMetadata result) {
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
      Audio145966.showTrackInfo(this.audio, this.item, this.result);
      Audio145966.updateTrackInfoViews(this.audio);
      this.audio.showingTrackInfo = true;
      this.audio.showDialog(2);
      Audio145966.loadTrackInfo(this.audio, this.item.getId());
   }
}
