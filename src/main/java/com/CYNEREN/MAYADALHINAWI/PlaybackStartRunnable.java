/*
 * Swaps loading dialog 3 for dialog 2 once metadata for an item is ready. setTrackInfo fills the
 * activity's fields from the item and metadata before the dialog is shown.
 */
package com.CYNEREN.MAYADALHINAWI;

final class PlaybackStartRunnable implements Runnable {
    final Audio145920 activity;
    final AudioItem item;
    final TrackMetadata metadata;

    PlaybackStartRunnable(Audio145920 audio145920, AudioItem audioItem, TrackMetadata trackMetadata) {
        this.activity = audio145920;
        this.item = audioItem;
        this.metadata = trackMetadata;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.setTrackInfo(this.item, this.metadata);
        // The saved scroll offset is reset, so the new content starts at the top.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
