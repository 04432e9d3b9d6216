/*
 * Fills the owner's track info fields when info for one item arrives. The title and description
 * come from the item, and the artist, album and year come from the result. It then resets the
 * scroll offset, clears the task and shows dialog 2.
 */
package com.CYNEREN.MAYADALHINAWI;

/**
 * Listener called when track metadata has been loaded.
 */
final class TrackInfoLoadedListener implements TrackInfoListener2 {

    final Audio145996 owner;
    final AudioItem item;

    TrackInfoLoadedListener(final Audio145996 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onTrackInfo(final TrackInfo trackInfo) {
        // Remove the loading dialog
        owner.removeDialog(3);

        Audio145996.clearPendingTrackItem(owner);

        owner.trackInfoTitle = item.getTitle();

        // With a null result the dialog still opens, with those three fields blank rather than
        // left over from an earlier track.
        if (trackInfo != null) {
            owner.trackInfoArtist = trackInfo.getArtist();
            owner.trackInfoAlbum = trackInfo.getAlbum();
            owner.trackInfoYear = trackInfo.getYear();
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }

        owner.trackInfoShoutcast = "";

        owner.trackInfoDescription = item.getDescription();

        Audio145996.resetScrollY(owner);
        owner.showingTrackInfo = true;

        Audio145996.clearTrackInfoTask(owner);
        owner.showDialog(2);
    }
}
