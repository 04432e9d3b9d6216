package com.CYNEREN.MAYADALHINAWI;

/**
 * Shows dialog id 2 with only the item's title and URL. Artist, album, year and shoutcast are
 * emptied so that values from an earlier track do not carry over.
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
        Audio145955.access$5000(this.activity);
        Audio145955.access$5300(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoUrl = this.item.getUrl();
        Audio145955.access$4600(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
