/*
 * Handles fetched TrackInfo for one AudioItem in Audio145950: closes dialog 3, clears pendingItem
 * and metadataTask, fills the trackInfo fields and opens dialog 2. Title and description come from
 * the item, while artist, album and year come from the result.
 */
package com.CYNEREN.MAYADALHINAWI;

final class TrackInfoCallbackImpl implements TrackInfoListener2 {

    final Audio145950 audio;
    final AudioItem item;

    TrackInfoCallbackImpl(Audio145950 audio143773, AudioItem audioItem) {
        audio = audio143773;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        audio.removeDialog(3);
        audio.pendingItem = null;
        audio.trackInfoTitle = item.getTitle();
        // A null result blanks artist, album and year instead of failing, so dialog 2 still opens
        // with the title and description.
        if (trackInfo != null) {
            audio.trackInfoArtist = trackInfo.getArtist();
            audio.trackInfoAlbum = trackInfo.getAlbum();
            audio.trackInfoYear = trackInfo.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.metadataTask = null;
        audio.showDialog(2);
    }
}
