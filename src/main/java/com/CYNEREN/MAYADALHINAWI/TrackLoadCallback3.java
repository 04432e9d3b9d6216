/*
 * Passes a track load result back to the owner: on success postTrackInfo gets the item and its
 * metadata, and on error only certain codes are recorded.
 */
package com.CYNEREN.MAYADALHINAWI;

final class TrackLoadCallback3
implements TrackLoadListener3 {
    final Audio145911 owner;
    final AudioItem item;

    TrackLoadCallback3(Audio145911 audio145911, AudioItem item) {
        this.owner = audio145911;
        this.item = item;
    }

    @Override
    public final void onLoaded(TrackMetadata track) {
        this.owner.postTrackInfo(this.item, track);
    }

    @Override
    public final void onError(String sourceUrl, int what) {
        String string = "onError: " + what + " for: " + sourceUrl;
        switch (what) {
            // Codes -3 and -1 store sourceUrl in lastBadHtml; any other code is ignored.
            case -3:
            case -1: {
                this.owner.lastBadHtml = sourceUrl;
                break;
            }
            default: {
                break;
            }
        }
    }
}
