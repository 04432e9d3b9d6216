package com.CYNEREN.MAYADALHINAWI;

final class TrackInfoListenerImpl implements TrackInfoListener2 {
   final Audio146000 audio;
   final AudioItem item;

   TrackInfoListenerImpl(Audio146000 activity, AudioItem item) {
      this.audio = activity;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(TrackTags info) {
      this.audio.removeDialog(3);
      this.audio.resetTrackInfo();
      this.audio.trackInfoTitle = this.item.getTitle();
      if(info != null) {
         this.audio.trackInfoArtist = info.getArtist();
         this.audio.trackInfoAlbum = info.getAlbum();
         this.audio.trackInfoYear = info.getYear();
      } else {
         this.audio.trackInfoArtist = "";
         this.audio.trackInfoAlbum = "";
         this.audio.trackInfoYear = "";
      }

      this.audio.trackInfoShoutcast = "";
      this.audio.trackInfoDuration = this.item.getDuration();
      this.audio.updateTrackInfoViews();
      this.audio.showingTrackInfo = true;
      // The task reference is cleared only after every field is set, just before dialog 2 opens.
      this.audio.clearTrackInfoTask();
      this.audio.showDialog(2);
   }
}
