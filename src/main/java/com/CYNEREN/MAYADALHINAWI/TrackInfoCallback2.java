package com.CYNEREN.MAYADALHINAWI;

/**
 * Listener that receives a live stream's station info and posts it to the track info dialog.
 */
final class TrackInfoCallback2 implements TrackLoadListener3 {

    final Audio145996 owner;
    final AudioItem item;

    TrackInfoCallback2(final Audio145996 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onLoaded(final TrackMetadata metadata) {
        Audio145996.postTrackInfoFor(owner, item, metadata);
    }

    @Override
    public void onError(final String url, final int error) {
        // Codes -1 and -3 keep the url in lastHtml, so the same page is not fetched again.
        if (error == -1 || error == -3) {
            owner.lastHtml = url;
        }
    }
}
