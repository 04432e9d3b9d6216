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
        Audio145965.clearInfoTask(this.activity);
        // This runs before the fields are assigned, so it cannot wipe the new values.
        Audio145965.resetTrackInfoView(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        Audio145965.populateTrackInfo(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
