package com.CYNEREN.MAYADALHINAWI;

final class ShowLoadedTrackTask implements Runnable {
    final Audio145915 audio;
    final AudioItem item;
    final TrackMetadata track;

    ShowLoadedTrackTask(Audio145915 audio, AudioItem item, TrackMetadata track) {
        this.audio = audio;
        this.item = item;
        this.track = track;
    }

    /**
     * Opens dialog 2 from the loaded track. fetchTrackInfo for the item's key is called only after
     * the dialog is up.
     */
    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Audio145915.showTrackInfo(this.audio, this.item, this.track);
        Audio145915.refreshTrackInfo(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        Audio145915.fetchTrackInfo(this.audio, this.item.getKey());
    }
}
