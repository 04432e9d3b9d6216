/*
 * Carries a lookup's outcome back to Audio145908: a loaded result goes to postTrackInfo together
 * with the item given at construction, and an error may record the failing url.
 */
package com.CYNEREN.MAYADALHINAWI;

/**
 * Receives a live stream's station info for Audio145908's track-info dialog.
 */
final class StreamMetadataCallback908 implements TrackLoadListener3 {

    final Audio145908 activity;
    final AudioItem item;

    StreamMetadataCallback908(Audio145908 audio, AudioItem item) {
        activity = audio;
        this.item = item;
    }

    @Override
    public final void onLoaded(TrackMetadata metadata) {
        activity.postTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String errorUrl, int errorCode) {
        String errorMessage = "onError: " + errorCode + " for: " + errorUrl;

        // Only codes -3 and -1 store the url in lastMetadataHtml; any other code leaves the
        // activity unchanged.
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
