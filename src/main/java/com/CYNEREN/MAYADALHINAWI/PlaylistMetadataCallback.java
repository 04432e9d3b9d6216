/*
 * Takes the fetched track info for one AudioItem and shows it on Audio145969. It closes dialog 3,
 * clears the pending request fields, takes title and description from the item and artist, album
 * and year from the info, then opens dialog 2 scrolled to the top.
 */
package com.CYNEREN.MAYADALHINAWI;

final class PlaylistMetadataCallback implements TrackInfoListener2 {
   final Audio145969 activity;
   final AudioItem item;
   
   PlaylistMetadataCallback(Audio145969 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo info) {
      this.activity.removeDialog(3);
      this.activity.gettingTrackInfo = null;
      this.activity.infoTitle = this.item.getTitle();
      // A null info leaves artist, album and year as empty strings rather than null.
      if(info != null) {
         this.activity.infoArtist = info.getArtist();
         this.activity.infoAlbum = info.getAlbum();
         this.activity.infoYear = info.getYear();
      } else {
         this.activity.infoArtist = "";
         this.activity.infoAlbum = "";
         this.activity.infoYear = "";
      }

      this.activity.infoShoutcast = "";
      this.activity.infoDescription = this.item.getDescription();
      this.activity.trackInfoScrollY = 0;
      this.activity.showingTrackInfo = true;
      this.activity.trackInfoTask = null;
      this.activity.showDialog(2);
   }
}
