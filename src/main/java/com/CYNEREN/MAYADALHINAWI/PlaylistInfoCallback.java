/*
 * Receives fetched track info for item. It closes dialog 3, fills the activity's info fields from
 * the item and the info, and opens dialog 2 once all of them are set.
 */
package com.CYNEREN.MAYADALHINAWI;

final class PlaylistInfoCallback implements TrackInfoListener2 {
   final Audio145906 activity;
   final AudioItem item;

   PlaylistInfoCallback(Audio145906 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo info) {
      this.activity.removeDialog(3);
      this.activity.pendingItem = null;
      this.activity.infoTitle = this.item.getTitle();
      // A null info still opens the dialog, with artist, album and year empty.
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
      this.activity.infoScrollY = 0;
      this.activity.showingTrackInfo = true;
      // Clearing metadataTask makes a later PlaylistCancelTaskListener cancel do nothing.
      this.activity.metadataTask = null;
      this.activity.showDialog(2);
   }
}
