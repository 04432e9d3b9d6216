/*
 * Opens the track-info dialog (id 2) for an item with just its title and description, leaving
 * artist, album, year and shoutcast blank. It first removes dialog 3, drops the loader references
 * and resets the scroll to the top.
 */
package com.CYNEREN.MAYADALHINAWI;

final class ShowItemInfoRunnable implements Runnable {

    ShowItemInfoRunnable(Audio145953 audio, AudioItem audioitem) {
        activity = audio;
        item = audioitem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.trackInfoLoader = null;
        activity.gettingTrackInfo = null;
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

    final Audio145953 activity;
    final AudioItem item;
}
