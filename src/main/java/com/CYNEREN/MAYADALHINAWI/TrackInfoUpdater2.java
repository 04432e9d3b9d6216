package com.CYNEREN.MAYADALHINAWI;

/**
 * Opens dialog 2 with only the item's title and detail; artist, album, year and shoutcast are
 * blank.
 */
final class TrackInfoUpdater2 implements Runnable {
    final Audio145972 owner;

    TrackInfoUpdater2(Audio145972 audio, AudioItem item) {
        this.owner = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Audio145972.clearTrackInfo(this.owner);
        // Here the state is reset before the fields are filled, not after updateTrackInfoFields as
        // in TrackInfoCallback16.
        Audio145972.resetTrackInfoState(this.owner);
        this.owner.trackInfoTitle = this.item.getTitle();
        this.owner.trackInfoArtist = "";
        this.owner.trackInfoAlbum = "";
        this.owner.trackInfoYear = "";
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDetail = this.item.getDetail();
        Audio145972.updateTrackInfoFields(this.owner);
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(2);
    }

    final AudioItem item;
}
