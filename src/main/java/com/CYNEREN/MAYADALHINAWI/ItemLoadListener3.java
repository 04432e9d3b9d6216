/*
 * Receives the outcome of loading one item's track data for Audio145955. Success passes the item
 * and its metadata to postTrackInfo.
 */
package com.CYNEREN.MAYADALHINAWI;

final class ItemLoadListener3 implements TrackLoadListener3 {
    final Audio145955 activity;
    final AudioItem item;

    ItemLoadListener3(Audio145955 audio145955, AudioItem audioItem) {
        this.activity = audio145955;
        this.item = audioItem;
    }

    @Override
    public final void onLoaded(TrackMetadata loadedItem) {
        Audio145955.postTrackInfo(this.activity, this.item, loadedItem);
    }

    @Override
    public final void onError(String message, int type) {
        new StringBuilder("onError: ").append(type).append(" for: ").append(message);
        // Codes -3 and -1 both store the message in lastBadHtml. Any other code leaves lastBadHtml
        // as it was.
        switch (type) {
            case -3:
            case -1:
                this.activity.lastBadHtml = message;
            default:
        }
    }
}
