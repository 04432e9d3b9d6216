/*
 * Shows track info for Audio145999 without fetched metadata. It removes dialog 3 and clears
 * gettingTrackItem and the task. Only title and description come from the item, and the rest are
 * empty. It resets the scroll offset to 0 and shows dialog 2.
 */
package com.CYNEREN.MAYADALHINAWI;

final class ShowTrackInfoRunnable999 implements Runnable {
   final Audio145999 activity;
   final AudioItem item;

   ShowTrackInfoRunnable999(Audio145999 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   public final void run() {
      this.activity.removeDialog(3);
      this.activity.gettingTrackItem = null;
      this.activity.trackInfoTask = null;
      this.activity.trackInfoTitle = this.item.getTitle();
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoDescription = this.item.getDescription();
      this.activity.trackInfoScrollY = 0;
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
   }
}
