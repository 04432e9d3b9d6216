package com.CYNEREN.MAYADALHINAWI;

final class PlaylistMetadataCallback implements TrackInfoListener2 {
   final Audio145969 activity;
   final AudioItem item;
   
   PlaylistMetadataCallback(Audio145969 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onMetadata(TrackInfo info) {
      this.activity.removeDialog(3);
      Audio145969.resetDisplay(this.activity);
      this.activity.trackInfoTitle = this.item.getTitle();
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
      this.activity.trackInfoExtra = this.item.getDescription();
      Audio145969.clearTrackInfo(this.activity);
      this.activity.showingTrackInfo = true;
      Audio145969.resetPendingState(this.activity);
      this.activity.showDialog(2);
   }
}
