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
      Audio145969.resetDisplay(this.activity);
      Audio145969.resetPendingState(this.activity);
      this.activity.trackInfoTitle = this.item.getTitle();
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoExtra = this.item.getDescription();
      Audio145969.clearTrackInfo(this.activity);
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
   }
}
