/*
 * Receives a TrackInfo result for one item and fills Audio146000's track info fields, then shows
 * dialog 2 in place of dialog 3. Title and description always come from the item, and shoutcast is
 * always cleared.
 */
package com.CYNEREN.MAYADALHINAWI;

final class TrackInfoListenerImpl implements TrackInfoListener2 {
   final Audio146000 audio;
   final AudioItem item;

   TrackInfoListenerImpl(Audio146000 activity, AudioItem item) {
      this.audio = activity;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo info) {
      this.audio.removeDialog(3);
      this.audio.pendingTrackInfoItem = null;
      this.audio.trackInfoTitle = this.item.getTitle();
      // A null result still opens the dialog, with artist, album and year empty.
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
      this.audio.trackInfoDescription = this.item.getDescription();
      this.audio.trackInfoScrollY = 0;
      this.audio.showingTrackInfo = true;
      this.audio.trackInfoTask = null;
      this.audio.showDialog(2);
   }
}
