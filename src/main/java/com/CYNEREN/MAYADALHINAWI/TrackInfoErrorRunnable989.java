package com.CYNEREN.MAYADALHINAWI;

/**
 * Shows Audio145989's track-info dialog with the item's own title and description only, when its
 * file could not be read.
 */
final class TrackInfoErrorRunnable989 implements Runnable {
    final Audio145989 activity;
    final AudioItem item;

    TrackInfoErrorRunnable989(Audio145989 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // Fills only title and description and blanks every other field before showing dialog 2.
        activity.removeDialog(3);
        activity.pendingItem = null;
        activity.infoTask = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
