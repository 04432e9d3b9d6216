/*
 * Clears the pending lookup fields gettingTrackInfo and infoTask and closes dialog 3. It then sets
 * the title and description from the item, blanks artist, album, year and shoutcast, and opens
 * dialog 2 with showingTrackInfo set.
 */
package com.CYNEREN.MAYADALHINAWI;

/**
 * Opens the track-info dialog with only the item's title and description; every looked-up
 * field is empty.
 */
final class TrackInfoFallback implements java.lang.Runnable {
    final Audio146001 player;
    final AudioItem item;

    TrackInfoFallback(Audio146001 audio, AudioItem audioitem) {
        this.player = audio;
        this.item = audioitem;
    }

    @Override
    public void run() {
        player.removeDialog(3);
        player.gettingTrackInfo = null;
        player.infoTask = null;
        player.trackInfoTitle = item.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();
        // ScrollToPosition reads this offset, so 0 opens the text at the top.
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
