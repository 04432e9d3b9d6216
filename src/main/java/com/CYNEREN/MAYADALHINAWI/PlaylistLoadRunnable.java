package com.CYNEREN.MAYADALHINAWI;

final class PlaylistLoadRunnable implements Runnable {
    final Audio145980 owner;

    PlaylistLoadRunnable(Audio145980 audio, AudioItem item, TrackMetadata metadata) {
        this.owner = audio;
        this.item = item;
        this.callback = metadata;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        this.owner.applyTrackInfo(this.item, this.callback);
        Audio145980.prepareTrackInfo(this.owner);
        this.owner.trackInfoShowing = true;
        this.owner.showDialog(2);
        this.owner.startDownload(this.item.getUri());
    }

    final TrackMetadata callback;
    final AudioItem item;
}
