/*
 * Runs against Audio145950 to close dialog 3, drop the pending item and metadata task, then fill
 * the track info fields and open dialog 2. With metadataTask null, a later CancelTaskOnCancel
 * finds nothing to stop, and trackInfoScrollY 0 makes ScrollToPositionRunnable8 scroll to the top.
 */
package com.CYNEREN.MAYADALHINAWI;

/**
 * Shows dialog 2 with only the item's title and description. Artist, album, year and shoutcast are
 * blanked.
 */
final class TrackInfoRunnable6
    implements Runnable {

    final Audio145950 audio;
    final AudioItem playlistItem;

    TrackInfoRunnable6(Audio145950 audio143773, AudioItem audioItem) {
        audio = audio143773;
        playlistItem = audioItem;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.pendingItem = null;
        audio.metadataTask = null;
        audio.trackInfoTitle = playlistItem.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = playlistItem.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
