/*
 * Receives track info for one item and fills the Audio145967 track info fields from it and from
 * the item. It then replaces progress dialog 3 with dialog 2.
 */
package com.CYNEREN.MAYADALHINAWI;

final class TrackInfoCallback15 implements TrackInfoListener2 {

    final Audio145967 audio;

    final AudioItem item;

    TrackInfoCallback15(Audio145967 audio1, AudioItem audioitem) {
        audio = audio1;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        audio.removeDialog(3);
        audio.pendingItem = null;
        audio.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year empty, while title and description still
        // come from the item.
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
        // The scroll offset is reset, so the dialog opens at the top rather than at a previous
        // item's position.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.pendingTask = null;
        audio.showDialog(2);
    }
}
