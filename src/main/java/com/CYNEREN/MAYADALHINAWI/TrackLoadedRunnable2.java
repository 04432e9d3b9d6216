package com.CYNEREN.MAYADALHINAWI;

/**
 * Shows track info built from the item alone: title and description, with artist, album, year and
 * shoutcast set empty.
 */
final class TrackLoadedRunnable2 implements Runnable {
    final Audio146003 audio;
    final AudioItem item;

    TrackLoadedRunnable2(Audio146003 param1, AudioItem param2) {
        audio = param1;
        item = param2;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.pendingTrackInfoItem = null;
        audio.metadataTask = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.trackInfoShowing = true;
        audio.showDialog(2);
    }
}
