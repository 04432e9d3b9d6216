/*
 * Receives fetched track info for item. It closes dialog 3, copies the item's title and
 * description and the info's artist, album and year into the activity, and opens dialog 2 only
 * after all fields are set.
 */
package com.CYNEREN.MAYADALHINAWI;

final class PlayerInfoCallback implements TrackInfoListener2 {
   final Audio145905 activity;
   final AudioItem item;

   PlayerInfoCallback(Audio145905 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo info) {
      this.activity.removeDialog(3);
      this.activity.pendingTrackInfoItem = null;
      this.activity.trackInfoTitle = this.item.getTitle();
      // A null info still opens the dialog, with artist, album and year left empty.
      if(info != null) {
         this.activity.trackInfoArtist = info.getArtist();
         this.activity.trackInfoAlbum = info.getAlbum();
         this.activity.trackInfoYear = info.getYear();
      } else {
         this.activity.trackInfoArtist = "";
         this.activity.trackInfoAlbum = "";
         this.activity.trackInfoYear = "";
      }

      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoDescription = this.item.getDescription();
      this.activity.trackInfoScrollY = 0;
      this.activity.showingTrackInfo = true;
      // With trackInfoTask null, a later cancel through PlayerCancelTaskListener does nothing.
      this.activity.trackInfoTask = null;
      this.activity.showDialog(2);
   }
}
