/*
 * Opens the track-info dialog (id 2) for an item using only its title and description, with
 * artist, album, year and shoutcast blank. Before that it removes dialog 3 and clears the pending
 * item and task.
 */
package com.CYNEREN.MAYADALHINAWI;

final class AlternateShowItemInfoRunnable implements Runnable {

    AlternateShowItemInfoRunnable(Audio145954 audio, AudioItem audioitem) {
        activity = audio;
        item = audioitem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio145954.clearPendingItem(activity);
        Audio145954.clearPendingTask(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio145954.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    final Audio145954 activity;
    final AudioItem item;
}
