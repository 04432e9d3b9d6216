/*
 * Opens the track-info dialog of Audio145969 using only the item's title and description. It
 * closes dialog 3, clears the request fields, blanks artist, album, year and shoutcast, resets the
 * scroll to the top and opens dialog 2.
 */
package com.CYNEREN.MAYADALHINAWI;

final class TrackInfoFallbackRunnable implements Runnable {
   final Audio145969 activity;
   final AudioItem item;
   
   TrackInfoFallbackRunnable(Audio145969 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      this.activity.gettingTrackInfo = null;
      this.activity.trackInfoTask = null;
      this.activity.infoTitle = this.item.getTitle();
      this.activity.infoArtist = "";
      this.activity.infoAlbum = "";
      this.activity.infoYear = "";
      this.activity.infoShoutcast = "";
      this.activity.infoDescription = this.item.getDescription();
      this.activity.trackInfoScrollY = 0;
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
   }
}
