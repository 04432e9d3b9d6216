/*
 * Opens dialog 2 for an item with no fetched info: the title and description come from the item,
 * and the other info fields are left empty.
 */
package com.CYNEREN.MAYADALHINAWI;

final class PlaylistStartRunnable2 implements Runnable {
   final Audio145906 activity;
   final AudioItem item;

   PlaylistStartRunnable2(Audio145906 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      // Clearing pendingItem and metadataTask first means PlaylistCancelTaskListener no longer
      // cancels anything once this runs.
      this.activity.pendingItem = null;
      this.activity.metadataTask = null;
      this.activity.infoTitle = this.item.getTitle();
      this.activity.infoArtist = "";
      this.activity.infoAlbum = "";
      this.activity.infoYear = "";
      this.activity.infoShoutcast = "";
      this.activity.infoDescription = this.item.getDescription();
      this.activity.infoScrollY = 0;
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
   }
}
