package com.CYNEREN.MAYADALHINAWI;

/**
 * Shows track info built from the item alone: title and detail, with artist, album, year and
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
        audio.resetTrackInfo();
        audio.prepareTrackInfoDialog();
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDetail = item.getDetail();
        audio.updateTrackInfoView();
        audio.trackInfoShowing = true;
        audio.showDialog(2);
    }
}
