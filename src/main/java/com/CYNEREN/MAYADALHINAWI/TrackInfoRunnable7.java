package com.CYNEREN.MAYADALHINAWI;

final class TrackInfoRunnable7 implements Runnable {
   final Audio145966 audio;
   final AudioItem item;

   TrackInfoRunnable7(Audio145966 audio, AudioItem item) {
      this.audio = audio;
      this.item = item;
   }

   /**
    * Closes dialog 3 and shows dialog 2 with only title and description. Artist, album, year and
    * shoutcast are blanked.
    */
   public final void run() {
      this.audio.removeDialog(3);
      this.audio.pendingItem = null;
      this.audio.task = null;
      this.audio.trackInfoTitle = this.item.getTitle();
      this.audio.trackInfoArtist = "";
      this.audio.trackInfoAlbum = "";
      this.audio.trackInfoYear = "";
      this.audio.trackInfoShoutcast = "";
      this.audio.trackInfoDescription = this.item.getDescription();
      this.audio.trackInfoScrollY = 0;
      this.audio.showingTrackInfo = true;
      this.audio.showDialog(2);
   }
}
