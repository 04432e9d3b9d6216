/*
 * Forwards the outcome of a metadata load for the item given at construction. onLoaded hands the
 * item and its metadata to loadTrackInfo, and onError may store the html in lastMetadataHtml.
 */
package com.CYNEREN.MAYADALHINAWI;

final class TrackLoadCallback implements TrackLoadListener3 {
    final Audio145989 activity;
    final AudioItem item;

    TrackLoadCallback(Audio145989 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onLoaded(TrackMetadata metadata) {
        activity.loadTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String html, int code) {
        String m = "onError: " + code + " for: " + html;
        // Only codes -3 and -1 store the received html in lastMetadataHtml; every other code changes
        // nothing.
        switch (code) {
            case -3:
            case -1:
                activity.lastMetadataHtml = html;
                break;
        }
    }
}
