package com.CYNEREN.MAYADALHINAWI;

final class ShowTrackInfoRunnable2
implements Runnable {
    final Audio145911 owner;
    final AudioItem item;

    ShowTrackInfoRunnable2(Audio145911 audio145911, AudioItem item) {
        this.owner = audio145911;
        this.item = item;
    }

    /**
     * Shows dialog 2 with only the item's title and details. The other fields are blanked so
     * nothing from a previous track remains.
     */
    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Audio145911.clearTrackInfo(this.owner);
        Audio145911.resetTrackInfoState(this.owner);
        this.owner.trackTitle = this.item.getTitle();
        this.owner.trackArtist = "";
        this.owner.trackAlbum = "";
        this.owner.trackYear = "";
        this.owner.trackShoutcast = "";
        this.owner.trackDetails = this.item.getDetails();
        Audio145911.refreshTrackInfoViews(this.owner);
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(2);
    }
}
