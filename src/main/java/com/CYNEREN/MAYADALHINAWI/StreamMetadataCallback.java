package com.CYNEREN.MAYADALHINAWI;

/**
 * Receives a live stream's station info and shows it in the track info dialog.
 */
final class StreamMetadataCallback implements TrackLoadListener3 {
    final Audio145980 owner;
    final AudioItem item;

    StreamMetadataCallback(Audio145980 audio, AudioItem item) {
        this.owner = audio;
        this.item = item;
    }

    @Override
    public final void onLoaded(TrackMetadata metadata) {
        Audio145980.postTrackInfo(this.owner, this.item, metadata);
    }

    /**
     * Error codes -1 and -3 keep the url in lastHtml, so the same page is not fetched again.
     */
    @Override
    public final void onError(String url, int errorCode) {
        if (errorCode == -1 || errorCode == -3) {
            this.owner.lastHtml = url;
        }
    }
}
