/*
 * Builds the track info dialog from the item's own title and description and leaves the artist,
 * album, year and shoutcast fields empty. First it removes dialog 3 and clears the pending item
 * and info task.
 */
package com.CYNEREN.MAYADALHINAWI;

/**
 * Fallback runnable to display the track information dialog using only data
 * from the AudioItem.
 */
final class RemotePlayTrackFallbackRunnable implements Runnable {

    final Audio145997 owner;
    final AudioItem item;

    RemotePlayTrackFallbackRunnable(final Audio145997 owner,
            final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void run() {
        owner.removeDialog(3);

        owner.pendingItem = null;

        owner.infoTask = null;

        owner.trackInfoTitle = item.getTitle();
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();

        // The scroll offset is reset to the top so the new text is not shown at an old offset.
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
