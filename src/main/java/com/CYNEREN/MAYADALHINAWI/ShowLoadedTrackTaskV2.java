package com.CYNEREN.MAYADALHINAWI;

final class ShowLoadedTrackTaskV2 implements Runnable {
    final Audio145917 audio;
    final AudioItem item;
    final TrackMetadata track;

    ShowLoadedTrackTaskV2(Audio145917 audio, AudioItem item, TrackMetadata track) {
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
        Audio145917.showTrackInfo(this.audio, this.item, this.track);
        Audio145917.refreshTrackInfo(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        Audio145917.fetchTrackInfo(this.audio, this.item.getKey());
    }
}
