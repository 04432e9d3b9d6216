/*
 * Shows loaded metadata for an item: removes dialog 3, has the activity fill its track-info fields
 * from the item and metadata, resets the scroll, marks the info as showing and opens dialog 2.
 */
package com.CYNEREN.MAYADALHINAWI;

final class ShowItemRunnable implements Runnable {

    ShowItemRunnable(Audio145954 audio, AudioItem audioitem, TrackMetadata trackmetadata) {
        activity = audio;
        item = audioitem;
        loadResult = trackmetadata;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio145954.fillTrackInfo(activity, item, loadResult);
        Audio145954.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    final Audio145954 activity;
    final AudioItem item;
    final TrackMetadata loadResult;
}
