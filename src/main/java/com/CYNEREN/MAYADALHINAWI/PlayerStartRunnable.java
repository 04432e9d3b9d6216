/*
 * Opens dialog 2 for an item with no fetched info: the title and description come from the item,
 * and artist, album, year and shoutcast are left empty.
 */
package com.CYNEREN.MAYADALHINAWI;

final class PlayerStartRunnable implements Runnable {
   final Audio145905 activity;
   final AudioItem item;

   PlayerStartRunnable(Audio145905 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      // Clears the pending item and the task before the fields are written.
      this.activity.pendingTrackInfoItem = null;
      this.activity.trackInfoTask = null;
      this.activity.trackInfoTitle = this.item.getTitle();
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoDescription = this.item.getDescription();
      // Resetting trackInfoScrollY to 0 means a later scroll restore puts the new dialog at its
      // top.
      this.activity.trackInfoScrollY = 0;
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
   }
}
