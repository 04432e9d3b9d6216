/*
 * Shows track info without fetched metadata. It closes dialog 3 and clears the pending item and
 * task. It fills title and description from the item and leaves the other fields empty. It resets
 * the scroll offset and opens dialog 2.
 */
package com.CYNEREN.MAYADALHINAWI;

final class ShowTrackInfoRunnable2 implements Runnable {
   final Audio146000 audio;
   final AudioItem item;

   ShowTrackInfoRunnable2(Audio146000 activity, AudioItem item) {
      this.audio = activity;
      this.item = item;
   }

   public final void run() {
      this.audio.removeDialog(3);
      this.audio.pendingTrackInfoItem = null;
      this.audio.trackInfoTask = null;
      this.audio.trackInfoTitle = this.item.getTitle();
      this.audio.trackInfoArtist = "";
      this.audio.trackInfoAlbum = "";
      this.audio.trackInfoYear = "";
      this.audio.trackInfoShoutcast = "";
      this.audio.trackInfoDescription = this.item.getDescription();
      this.audio.trackInfoScrollY = 0;
      this.audio.showingTrackInfo = true;
      this.audio.showDialog(2);
   }
}
