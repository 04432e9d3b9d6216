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
     * Opens dialog 2 from the loaded track, its scroll position back at the top.
     */
    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.setTrackInfo(this.item, this.track);
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
