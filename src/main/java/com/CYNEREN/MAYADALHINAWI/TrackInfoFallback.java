package com.CYNEREN.MAYADALHINAWI;

/**
 * Opens the track-info dialog with only the item's title and detail; every looked-up field is
 * empty.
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
        // Dialog 3 is removed before dialog 2 is shown, so they are not up together here.
        player.removeDialog(3);
        Audio146001.access$5000(player);
        Audio146001.access$5300(player);
        player.trackInfoTitle = item.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDetail = item.getDetail();
        Audio146001.access$4600(player);
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
