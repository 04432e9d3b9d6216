/*
 * On an Audio145921, replaces dialog 3 with dialog 2. The static fillTrackInfo copies the item and
 * metadata into the activity, refreshTrackInfo then runs on the filled fields, and
 * showingTrackInfo is set before the dialog opens.
 */
package com.CYNEREN.MAYADALHINAWI;

final class PlaybackStartRunnableV2 implements Runnable {
    final Audio145921 activity;
    final AudioItem item;
    final TrackMetadata metadata;

    PlaybackStartRunnableV2(Audio145921 audio145921, AudioItem audioItem, TrackMetadata trackMetadata) {
        this.activity = audio145921;
        this.item = audioItem;
        this.metadata = trackMetadata;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audio145921.fillTrackInfo(this.activity, this.item, this.metadata);
        this.activity.refreshTrackInfo();
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
