/*
 * Receives the loaded track info for one item, fills Audio145914's track-info fields and replaces
 * dialog 3 with dialog 2, ending the pending load.
 */
package com.CYNEREN.MAYADALHINAWI;

final class TrackInfoCallback8 implements TrackInfoListener2 {
    final Audio145914 audio;
    final AudioItem item;

    TrackInfoCallback8(Audio145914 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo track) {
        audio.removeDialog(3);
        audio.pendingItem = null;
        audio.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with artist, album and year blank, and the title
        // and description taken from the item.
        if (track != null) {
            audio.trackInfoArtist = track.getArtist();
            audio.trackInfoAlbum = track.getAlbum();
            audio.trackInfoYear = track.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = this.item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        // The loader is cleared, so a later cancel through CancelLoadListener2 does nothing.
        audio.infoLoader = null;
        audio.showDialog(2);
    }
}
