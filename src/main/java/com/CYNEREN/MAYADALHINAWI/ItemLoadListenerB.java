package com.CYNEREN.MAYADALHINAWI;

final class ItemLoadListenerB
implements ItemCallback {
    final AudioItem item;
    final Audio145965 activity;

    ItemLoadListenerB(Audio145965 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onItemReady(TrackMetadata trackMetadata) {
        Audio145965.showTrackInfo(this.activity, this.item, trackMetadata);
    }

    @Override
    public final void onError(String source, int errorCode) {
        String message = "onError: " + errorCode + " for: " + source;
        switch (errorCode) {
            default: {
                return;
            }
            case -3: 
            case -1: {
                this.activity.lastBadHtml = source;
            }
        }
    }
}
