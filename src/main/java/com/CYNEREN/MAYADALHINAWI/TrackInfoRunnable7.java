package com.CYNEREN.MAYADALHINAWI;

final class TrackInfoRunnable7 implements Runnable {
   final Audio145966 audio;
   final AudioItem item;

   TrackInfoRunnable7(Audio145966 audio, AudioItem item) {
      this.audio = audio;
      this.item = item;
   }

   /**
    * Closes dialog 3 and shows dialog 2 with only title and source. Artist, album, year and
    * shoutcast are blanked.
    */
   public final void run() {
      this.audio.removeDialog(3);
      Audio145966.clearInfoViews(this.audio);
      Audio145966.resetInfoViews(this.audio);
      this.audio.trackInfoTitle = this.item.getTitle();
      this.audio.trackInfoArtist = "";
      this.audio.trackInfoAlbum = "";
      this.audio.trackInfoYear = "";
      this.audio.trackInfoShoutcast = "";
      this.audio.trackInfoSource = this.item.getSource();
      Audio145966.updateTrackInfoViews(this.audio);
      this.audio.showingTrackInfo = true;
      this.audio.showDialog(2);
   }
}
