/*
 * Shows track info for one item without fetched metadata. Only title and description come from the
 * item, and the other fields are blanked. Dialog 2 then replaces progress dialog 3.
 */
package com.CYNEREN.MAYADALHINAWI;

final class TrackInfoRunnable8 implements Runnable {

    final Audio145967 audio;

    final AudioItem item;

    TrackInfoRunnable8(Audio145967 audio1, AudioItem audioitem) {
        audio = audio1;
        item = audioitem;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.pendingItem = null;
        // Unlike the metadata callback, pendingTask is cleared here before the fields are filled.
        audio.pendingTask = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // An offset of 0 opens the dialog's scroll view at its top.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
