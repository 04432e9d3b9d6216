package com.CYNEREN.MAYADALHINAWI;

/**
 * Runnable that replaces the loading dialog with the track info dialog for a live stream.
 */
final class TrackInfoPoster996 implements Runnable {

    final Audio145996 owner;
    final AudioItem item;
    final TrackMetadata metadata;

    TrackInfoPoster996(final Audio145996 owner, final AudioItem item,
            final TrackMetadata metadata) {
        this.owner = owner;
        this.item = item;
        this.metadata = metadata;
    }

    @Override
    public void run() {
        owner.removeDialog(3);
        Audio145996.applyTrackMetadata(owner, item, metadata);
        Audio145996.resetScrollY(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
