/*
 * Replaces dialog 3 with dialog 2: it fills the track info from the item and its loaded metadata,
 * resets the scroll offset to 0 and sets showingTrackInfo before showing.
 */
package com.CYNEREN.MAYADALHINAWI;

final class PrepareTrackRunnable
implements Runnable {
    final Audio145911 activity;
    final AudioItem item;
    final TrackMetadata track;

    PrepareTrackRunnable(Audio145911 audio145911, AudioItem item, TrackMetadata track) {
        this.activity = audio145911;
        this.item = item;
        this.track = track;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.setTrackInfo(this.item, this.track);
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
