/*
 * Closes progress dialog 3, hands the item and its metadata to applyStreamMetadata on Audio145968,
 * then shows dialog 2 scrolled to the top.
 */
package com.CYNEREN.MAYADALHINAWI;

final class TrackLoadRunnable7 implements Runnable {

    final Audio145968 audio;

    final AudioItem item;

    final TrackMetadata callback;

    TrackLoadRunnable7(Audio145968 audio1, AudioItem audioitem, TrackMetadata trackmetadata) {
        audio = audio1;
        item = audioitem;
        callback = trackmetadata;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.applyStreamMetadata(item, callback);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
