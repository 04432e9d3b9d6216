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
        Audio145954.applyMetadata(activity, item, loadResult);
        Audio145954.prepareTrackInfo(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Audio145954.hasNewMetadata(activity, item.getId());
    }

    final Audio145954 activity;
    final AudioItem item;
    final TrackMetadata loadResult;
}
