package com.CYNEREN.MAYADALHINAWI;

/**
 * Fallback runnable to display the track information dialog using only data
 * from the AudioItem.
 */
final class RemotePlayTrackFallbackRunnable implements Runnable {

    final Audio145997 owner;
    final AudioItem item;

    /**
     * Shows the info dialog from the item alone: artist, album and year are always empty.
     */
    RemotePlayTrackFallbackRunnable(final Audio145997 owner,
            final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void run() {
        owner.removeDialog(3);

        Audio145997.resetTrackInfo(owner);

        // Runs before the fields are assigned, so those assignments are the values the views are
        // refreshed with.
        Audio145997.prepareTrackInfo(owner);

        owner.trackInfoTitle = item.getTitle();
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoExtra = item.getExtraInfo();

        Audio145997.refreshTrackInfoViews(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
