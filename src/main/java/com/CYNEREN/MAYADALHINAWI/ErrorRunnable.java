package com.CYNEREN.MAYADALHINAWI;

/**
 * Shows Audio145930's track-info dialog with the item's own title and description only, when
 * its file could not be read.
 */
final class ErrorRunnable implements Runnable {

    final Audio145930 activity;
    final AudioItem item;

    ErrorRunnable(Audio145930 audio, AudioItem item) {
        activity = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        // Fills only title and description and blanks every other field before showing dialog 2.
        activity.removeDialog(3);
        Audio145930.access$5000(activity);
        Audio145930.access$5300(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio145930.access$4600(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
