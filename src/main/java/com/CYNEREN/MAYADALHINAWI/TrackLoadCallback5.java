/*
 * Hands loaded metadata and the item to access$3700. On error it stores the error URL in
 * lastMetadataHtml, but only for codes -3 and -1; every other code is ignored.
 */
package com.CYNEREN.MAYADALHINAWI;

final class TrackLoadCallback5 implements TrackLoadListener3 {

    final Audio145930 activity;
    final AudioItem item;

    TrackLoadCallback5(Audio145930 audio, AudioItem item) {
        activity = audio;
        this.item = item;
    }

    @Override
    public final void onLoaded(TrackMetadata metadata) {
        Audio145930.access$3700(activity, item, metadata);
    }

    @Override
    public final void onError(String errorUrl, int errorCode) {
        String errorMessage = "onError: " + errorCode + " for: " + errorUrl;

        switch (errorCode) {
            case -3:
            case -1:
                activity.lastMetadataHtml = errorUrl;
                break;
            default:
                break;
        }
    }
}
