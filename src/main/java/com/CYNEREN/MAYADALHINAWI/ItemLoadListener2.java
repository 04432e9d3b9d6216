/*
 * Receives the result of loading one item's metadata. On success the item and metadata go to the
 * activity's applyMetadata; error codes -3 and -1 save the failing string in lastHtml.
 */
package com.CYNEREN.MAYADALHINAWI;

final class ItemLoadListener2 implements TrackLoadListener3 {

    ItemLoadListener2(Audio145953 audio, AudioItem audioitem) {
        activity = audio;
        item = audioitem;
    }

    @Override
    public final void onError(String s, int i) {
        String s1 = (new StringBuilder()).append("onError: ").append(i).append(" for: ").append(s).toString();
        // Any other error code leaves the activity unchanged.
        switch(i) {
            case -3:
            case -1:
                activity.lastHtml = s;
                break;
            default:
                break;
        }
    }

    @Override
    public final void onLoaded(TrackMetadata trackmetadata) {
        activity.applyMetadata(item, trackmetadata);
    }

    final Audio145953 activity;
    final AudioItem item;
}
