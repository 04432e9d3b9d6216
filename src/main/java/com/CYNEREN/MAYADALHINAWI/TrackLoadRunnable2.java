/*
 * Keeps an item and its loaded TrackMetadata. When run, it closes dialog 3 and lets setTrackInfo
 * fill the player's fields from them. It then zeroes the scroll offset, sets trackInfoShowing and
 * opens dialog 2.
 */
package com.CYNEREN.MAYADALHINAWI;

/**
 * After metadata has loaded, this replaces dialog 3 with the track-info dialog.
 */
final class TrackLoadRunnable2 implements java.lang.Runnable {
    final Audio146003 player;
    final AudioItem item;
    final TrackMetadata callback;

    TrackLoadRunnable2(Audio146003 audio, AudioItem audioitem, TrackMetadata trackmetadata) {
        this.player = audio;
        this.item = audioitem;
        this.callback = trackmetadata;
    }

    @Override
    public void run() {
        player.removeDialog(3);
        player.setTrackInfo(item, callback);
        player.trackInfoScrollY = 0;
        player.trackInfoShowing = true;
        player.showDialog(2);
    }
}
