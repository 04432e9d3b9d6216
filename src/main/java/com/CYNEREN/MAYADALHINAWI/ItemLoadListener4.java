/*
 * Passes the loaded metadata for one item to the activity's showTrackMetadata. On an error with
 * code -1 or -3, it keeps the failing source in the activity's lastBadHtml.
 */
package com.CYNEREN.MAYADALHINAWI;

final class ItemLoadListener4 implements TrackLoadListener3 {
    final AudioItem item;
    final Audio145957 activity;

    ItemLoadListener4(Audio145957 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onLoaded(TrackMetadata trackMetadata) {
        this.activity.showTrackMetadata(this.item, trackMetadata);
    }

    @Override
    public final void onError(String source, int errorCode) {
        String message = "onError: " + errorCode + " for: " + source;
        // Any other code returns without storing anything. Case -3 falls through into the same
        // branch as -1.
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
