/*
 * Passes the result of a track load for one AudioItem back to the activity. Loaded metadata goes
 * to postMetadata together with that item. An error with code -3 or -1 stores its message string
 * in lastMetadataHtml.
 */
package com.CYNEREN.MAYADALHINAWI;

final class PlayerCallbackAdapter implements TrackLoadListener3 {
    final Audio145920 activity;
    final AudioItem item;

    PlayerCallbackAdapter(Audio145920 audio145920, AudioItem audioItem) {
        this.activity = audio145920;
        this.item = audioItem;
    }

    @Override
    public final void onLoaded(TrackMetadata trackMetadata) {
        this.activity.postMetadata(this.item, trackMetadata);
    }

    @Override
    public final void onError(String str, int i) {
        StringBuilder stringBuilder = new StringBuilder("onError: ");
        stringBuilder.append(i);
        stringBuilder.append(" for: ");
        stringBuilder.append(str);
        // Any other code, such as -2, returns without changing the activity.
        switch (i) {
            case -3:
            case -1:
                this.activity.lastMetadataHtml = str;
                return;
            default:
                return;
        }
    }
}
