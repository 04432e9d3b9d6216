package com.CYNEREN.MAYADALHINAWI;

/**
 * Opens dialog 2 with only the item's title and description; artist, album, year and the shoutcast
 * field are blanked.
 */
final class PlaylistStartRunnable2 implements Runnable {
   final Audio145906 activity;
   final AudioItem item;

   PlaylistStartRunnable2(Audio145906 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      // Clears the request and callbacks before any of the fields are written.
      Audio145906.clearTrackInfoRequest(this.activity);
      Audio145906.removeTrackInfoCallbacks(this.activity);
      this.activity.trackInfoTitle = this.item.getTitle();
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoDescription = this.item.getDescription();
      Audio145906.prepareTrackInfoDialog(this.activity);
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
   }
}
