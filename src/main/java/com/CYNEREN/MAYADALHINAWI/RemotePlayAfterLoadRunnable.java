package com.CYNEREN.MAYADALHINAWI;

/**
 * Runnable that displays the track info dialog after track metadata loading
 * completes.
 */
final class RemotePlayAfterLoadRunnable implements Runnable {

    final Audio145998 owner;
    final AudioItem item;
    final TrackMetadata loader;

    RemotePlayAfterLoadRunnable(final Audio145998 owner, final AudioItem item,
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
        owner.applyTrackMetadata(item, loader);
        owner.trackInfoScrollY = 0;
        // Raised before showDialog(2), as on the other paths that open the info dialog here.
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
