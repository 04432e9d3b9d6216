/*
 * Passes the loaded metadata for one item to Audio145965's showTrackInfo. On error codes -1 or -3,
 * it keeps the failing source in lastBadHtml.
 */
package com.CYNEREN.MAYADALHINAWI;

final class ItemLoadListenerB
implements TrackLoadListener3 {
    final AudioItem item;
    final Audio145965 activity;

    ItemLoadListenerB(Audio145965 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onLoaded(TrackMetadata trackMetadata) {
        this.activity.showTrackInfo(this.item, trackMetadata);
    }

    @Override
    public final void onError(String source, int errorCode) {
        String message = "onError: " + errorCode + " for: " + source;
        // Any other code returns without storing anything. Case -3 falls through into the branch
        // for -1.
        switch (errorCode) {
            default: {
                return;
            }
            case -3: 
            case -1: {
                this.activity.lastBadHtml = source;
            }
        }
    }
}
