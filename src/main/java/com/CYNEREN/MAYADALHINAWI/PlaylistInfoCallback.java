package com.CYNEREN.MAYADALHINAWI;

/**
 * Fills the track-info fields from a lookup result and opens dialog 2.
 */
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
      Audio145906.clearTrackInfoRequest(this.activity);
      this.activity.trackInfoTitle = this.item.getTitle();
      // A null result leaves artist, album and year blank; title and description always come from
      // the item.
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
      Audio145906.prepareTrackInfoDialog(this.activity);
      // Set before showDialog(2); the cancel and dismiss listeners clear it again.
      this.activity.showingTrackInfo = true;
      Audio145906.removeTrackInfoCallbacks(this.activity);
      this.activity.showDialog(2);
   }
}
