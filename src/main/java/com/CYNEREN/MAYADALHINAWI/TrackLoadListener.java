/*
 * Passes metadata loading results to the owner. A successful load hands the item and the loaded
 * metadata to postMetadata, while an error only records the URL for some codes.
 */
package com.CYNEREN.MAYADALHINAWI;

/**
 * Listener that handles track metadata loading completion.
 */
final class TrackLoadListener implements TrackLoadListener3 {

    final Audio145997 owner;
    final AudioItem item;

    TrackLoadListener(final Audio145997 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onLoaded(final TrackMetadata loader) {
        owner.postMetadata(item, loader);
    }

    @Override
    public void onError(final String url, final int error) {
        final String message = "onError: " + error + " for: " + url;

        // Error codes -3 and -1 store the failing URL in lastBadHtml. Any other code leaves
        // lastBadHtml unchanged.
        switch (error) {
        case -3:
        case -1:
            owner.lastBadHtml = url;
            break;

        default:
            break;
        }
    }
}
