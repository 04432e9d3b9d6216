package com.CYNEREN.MAYADALHINAWI;

/**
 * Runnable that displays the track info dialog after track metadata loading
 * completes.
 */
final class PlayAfterLoadRunnable implements Runnable {

    final Audio145997 owner;
    final AudioItem item;
    final TrackMetadata loader;

    PlayAfterLoadRunnable(final Audio145997 owner, final AudioItem item,
            final TrackMetadata loader) {
        this.owner = owner;
        this.item = item;
        this.loader = loader;
    }

    @Override
    public void run() {
        // The loading dialog is closed before the info dialog opens.
        owner.removeDialog(3);

        // Display dialog
        owner.showStreamMetadata(item, loader);
        owner.trackInfoScrollY = 0;
        // Raised before showDialog(2), as on the other paths that open the info dialog.
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
