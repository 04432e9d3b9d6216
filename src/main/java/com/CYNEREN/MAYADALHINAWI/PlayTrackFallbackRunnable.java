/*
 * Shows the track info dialog using only data from the item. It removes dialog 3, clears the
 * owner's pending item and task, fills the title and description from the item, blanks the other
 * fields, then shows dialog 2.
 */
package com.CYNEREN.MAYADALHINAWI;

/**
 * Fallback runnable to display the track information dialog using only data
 * from the AudioItem.
 */
final class PlayTrackFallbackRunnable implements Runnable {

    final Audio145996 owner;
    final AudioItem item;

    PlayTrackFallbackRunnable(final Audio145996 owner,
            final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void run() {
        owner.removeDialog(3);

        Audio145996.clearPendingTrackItem(owner);

        Audio145996.clearTrackInfoTask(owner);

        owner.trackInfoTitle = item.getTitle();
        // The blanks overwrite any values left from a previously shown track.
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();

        Audio145996.resetScrollY(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
