package com.CYNEREN.MAYADALHINAWI;

/**
 * Shows dialog id 2 with only the item's title and description. Artist, album, year and shoutcast
 * are emptied so that values from an earlier track do not carry over.
 */
final class ShowTrackRunnable implements Runnable {
    final Audio145955 activity;
    final AudioItem item;

    ShowTrackRunnable(Audio145955 audio145955, AudioItem audioItem) {
        this.activity = audio145955;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audio145955.clearPendingTrackInfoItem(this.activity);
        Audio145955.clearPendingInfoTask(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        Audio145955.resetTrackInfoScrollY(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
