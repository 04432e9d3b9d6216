/*
 * Runnable that removes dialog 3, stores the item and its metadata through setTrackInfo, resets
 * the saved scroll to 0, marks the info as showing and opens dialog 2.
 */
package com.CYNEREN.MAYADALHINAWI;

final class PlayItemTask
implements Runnable {
    final TrackMetadata result;
    final AudioItem item;
    final Audio145965 activity;

    PlayItemTask(Audio145965 activity, AudioItem audioItem, TrackMetadata trackMetadata) {
        this.activity = activity;
        this.item = audioItem;
        this.result = trackMetadata;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.setTrackInfo(this.item, this.result);
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
