/*
 * Shows track info for one item when no metadata was fetched. Title and description come from the
 * item and the other fields are set empty. Progress dialog 3 is then swapped for dialog 2.
 */
package com.CYNEREN.MAYADALHINAWI;

final class TrackInfoRunnableAlt implements Runnable {

    final Audio145968 audio;

    final AudioItem item;

    TrackInfoRunnableAlt(Audio145968 audio1, AudioItem audioitem) {
        audio = audio1;
        item = audioitem;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.pendingItem = null;
        // Here pendingTask is cleared before the fields are filled, unlike in the metadata callback.
        audio.pendingTask = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // A zero offset starts the dialog's scroll view at the top.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
