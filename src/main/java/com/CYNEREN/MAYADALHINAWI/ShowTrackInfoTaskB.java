/*
 * Runnable that shows Audio145965's info dialog without looked-up details. It clears pendingItem
 * and infoTask, fills the title and description from the item, empties the other fields and opens
 * dialog 2.
 */
package com.CYNEREN.MAYADALHINAWI;

final class ShowTrackInfoTaskB
implements Runnable {
    final AudioItem item;
    final Audio145965 activity;

    ShowTrackInfoTaskB(Audio145965 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.pendingItem = null;
        this.activity.infoTask = null;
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
