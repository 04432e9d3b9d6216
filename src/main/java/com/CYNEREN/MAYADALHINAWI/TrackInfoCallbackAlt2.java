/*
 * Receives track info for one item and fills the Audio145968 track info fields from it and from
 * the item. It then replaces progress dialog 3 with dialog 2.
 */
package com.CYNEREN.MAYADALHINAWI;

final class TrackInfoCallbackAlt2 implements TrackInfoListener2 {

    final Audio145968 audio;

    final AudioItem item;

    TrackInfoCallbackAlt2(Audio145968 audio1, AudioItem audioitem) {
        audio = audio1;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        audio.removeDialog(3);
        audio.pendingItem = null;
        audio.trackInfoTitle = item.getTitle();
        // With a null result, artist, album and year are empty strings, while title and
        // description still come from the item.
        if (trackinfo != null) {
            audio.trackInfoArtist = trackinfo.getArtist();
            audio.trackInfoAlbum = trackinfo.getAlbum();
            audio.trackInfoYear = trackinfo.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // The scroll offset goes back to 0, so the dialog opens at the top instead of at an
        // earlier item's position.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.pendingTask = null;
        audio.showDialog(2);
    }
}
