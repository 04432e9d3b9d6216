/*
 * Relays track loads for one AudioItem to Audio146014. A success passes the metadata to
 * fetchTrackInfo; an error with code -3 or -1 stores the failing key in lastFetchedHtml, and any
 * other code changes nothing.
 */
package com.CYNEREN.MAYADALHINAWI;

final class TrackLoadListener2 implements TrackLoadListener3 {
    final Audio146014 activity;
    final AudioItem item;

    TrackLoadListener2(Audio146014 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onLoaded(TrackMetadata metadata) {
        activity.fetchTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String itemKey, int errorCode) {
        String handlerMsg = "onError: " + errorCode + " for: " + itemKey;

        switch (errorCode) {
            case -3:
            case -1:
                activity.lastFetchedHtml = itemKey;
                break;
            default:
                break;
        }
    }
}
