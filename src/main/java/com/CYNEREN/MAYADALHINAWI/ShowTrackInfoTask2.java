/*
 * Runnable that shows the track-info dialog when no details were found. It clears the pending
 * request and task, takes the title and description from the item, leaves the other fields empty
 * and opens dialog 2.
 */
package com.CYNEREN.MAYADALHINAWI;

final class ShowTrackInfoTask2
implements Runnable {
    final AudioItem item;
    final Audio145957 activity;

    ShowTrackInfoTask2(Audio145957 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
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
        // The scroll is reset so that the dialog opens at the top.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
