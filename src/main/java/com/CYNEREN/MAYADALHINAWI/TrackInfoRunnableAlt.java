package com.CYNEREN.MAYADALHINAWI;

/**
 * Shows track info using only the item's title and description.
 */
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
        Audio145968.access$5000(audio);
        // Here access$5300 runs before the fields are filled, unlike in the metadata callback.
        Audio145968.access$5300(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio145968.access$4600(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
