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
        Audio145965.applyTrackMetadata(this.activity, this.item, this.result);
        Audio145965.populateTrackInfo(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        Audio145965.loadTrackInfo(this.activity, this.item.getPath());
    }
}
