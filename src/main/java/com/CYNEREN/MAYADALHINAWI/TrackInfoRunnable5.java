package com.CYNEREN.MAYADALHINAWI;

final class TrackInfoRunnable5 implements Runnable {

    final Audio145908 activity;
    final AudioItem item;

    TrackInfoRunnable5(Audio145908 audio, AudioItem item) {
        activity = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        // Fills only title and details and blanks every other field before showing dialog 2.
        activity.removeDialog(3);
        activity.pendingTrackInfoItem = null;
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.scrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
