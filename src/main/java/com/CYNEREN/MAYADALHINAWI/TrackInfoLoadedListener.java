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

        // Reset comes before any field is filled, so every value shown below is set for this item.
        Audio145996.resetTrackInfo(owner);

        owner.trackInfoTitle = item.getTitle();

        // A null trackInfo still opens the dialog; artist, album and year become empty strings.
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

        owner.trackInfoExtra = item.getExtraInfo();

        Audio145996.refreshTrackInfoViews(owner);
        // Set before showDialog(2); the cancel and click listeners clear it again.
        owner.showingTrackInfo = true;

        // Called here after the views are refreshed; the fallback path calls it before the fields
        // are filled.
        Audio145996.prepareTrackInfo(owner);
        owner.showDialog(2);
    }
}
