/*
 * Handles the track info result for one item. It closes dialog 3, clears pendingItem and task,
 * fills the track info fields from the item and the result, resets the scroll offset and shows
 * dialog 2.
 */
package com.CYNEREN.MAYADALHINAWI;

final class TrackInfoLoadedHandler implements TrackInfoListener2 {
   final Audio145966 audio;
   final AudioItem item;

   TrackInfoLoadedHandler(Audio145966 audio, AudioItem item) {
      this.audio = audio;
      this.item = item;
   }

   public final void onTrackInfo(TrackInfo info) {
      this.audio.removeDialog(3);
      this.audio.pendingItem = null;
      this.audio.trackInfoTitle = this.item.getTitle();
      // A null result still opens the dialog. Artist, album and year are blank; only title and
      // description are filled.
      if(info != null) {
         this.audio.trackInfoArtist = info.getArtist();
         this.audio.trackInfoAlbum = info.getAlbum();
         this.audio.trackInfoYear = info.getYear();
      } else {
         this.audio.trackInfoArtist = "";
         this.audio.trackInfoAlbum = "";
         this.audio.trackInfoYear = "";
      }

      // Shoutcast is always blanked, whether or not info was returned.
      this.audio.trackInfoShoutcast = "";
      this.audio.trackInfoDescription = this.item.getDescription();
      // Reset to 0 so that the new dialog starts at the top instead of the previous offset.
      this.audio.trackInfoScrollY = 0;
      this.audio.showingTrackInfo = true;
      this.audio.task = null;
      this.audio.showDialog(2);
   }
}
