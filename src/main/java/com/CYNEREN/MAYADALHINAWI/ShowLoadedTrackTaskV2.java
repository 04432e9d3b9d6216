/*
 * Runnable that replaces dialog 3 with dialog 2, filling Audio145917's track info from the item
 * and the metadata captured at construction.
 */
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
     * Opens dialog 2 from the loaded track.
     */
    @Override
    public final void run() {
        // Dialog 3 is removed first, so it is not left open behind dialog 2.
        this.audio.removeDialog(3);
        Audio145917.setStreamTrackInfo(this.audio, this.item, this.track);
        Audio145917.resetTrackInfoScroll(this.audio);
        this.audio.mShowingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
