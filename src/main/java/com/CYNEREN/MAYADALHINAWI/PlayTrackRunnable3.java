package com.CYNEREN.MAYADALHINAWI;

final class PlayTrackRunnable3 implements Runnable {
    final Audio145920 activity;
    final AudioItem item;

    PlayTrackRunnable3(Audio145920 audio145920, AudioItem audioItem) {
        this.activity = audio145920;
        this.item = audioItem;
    }

    /**
     * Shows dialog 2 with only title and URL, blanking every other track field so no earlier
     * values remain.
     */
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audio145920.access$5000(this.activity);
        Audio145920.access$5300(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoUrl = this.item.getUrl();
        Audio145920.access$4600(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
