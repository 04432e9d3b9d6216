/*
 * Receives the result of loading a track. On success it hands the item and metadata to
 * Audio145972.showTrackInfo; on error it may record the failing URL.
 */
package com.CYNEREN.MAYADALHINAWI;

final class TrackLoadCallback7 implements TrackLoadListener3 {
    final Audio145972 owner;

    TrackLoadCallback7(Audio145972 audio, AudioItem item) {
        this.owner = audio;
        this.item = item;
    }

    @Override
    public final void onError(String url, int code) {
        String message = "onError: " + code + " for: " + url;
        // Only codes -3 and -1 record the failing URL on the owner; any other code leaves
        // lastBad7Html unchanged.
        switch (code) {
            case -3:
            case -1: {
                // Example: onError(u, -1) sets lastBad7Html to u, while onError(u, -2) leaves the
                // earlier value.
                this.owner.lastBad7Html = url;
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void onLoaded(TrackMetadata metadata) {
        Audio145972.showTrackInfo(this.owner, this.item, metadata);
    }

    final AudioItem item;
}
