/*
 * Receives the loaded info for one item and fills the owner's track info fields from it. It then
 * clears the pending item and the info task and shows dialog 2 in place of dialog 3.
 */
package com.CYNEREN.MAYADALHINAWI;

/**
 * Listener called when track metadata has been loaded.
 */
final class RemoteTrackInfoListener implements TrackInfoListener2 {

    final Audio145997 owner;
    final AudioItem item;

    RemoteTrackInfoListener(final Audio145997 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onTrackInfo(final TrackInfo trackInfo) {
        // Remove the loading dialog
        owner.removeDialog(3);

        owner.pendingItem = null;

        owner.trackInfoTitle = item.getTitle();

        // A null result still opens the dialog, with empty artist, album and year. The title and
        // description always come from the item.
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

        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;

        owner.infoTask = null;
        owner.showDialog(2);
    }
}
