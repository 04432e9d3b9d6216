package com.CYNEREN.MAYADALHINAWI;

/**
 * Shows Audio145908's track-info dialog with the item's own title and description only, when
 * its file could not be read.
 */
final class TrackInfoErrorRunnable908 implements Runnable {

    final Audio145908 activity;
    final AudioItem item;

    TrackInfoErrorRunnable908(Audio145908 audio, AudioItem item) {
        activity = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        // Fills only title and description and blanks every other field before showing dialog 2.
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
