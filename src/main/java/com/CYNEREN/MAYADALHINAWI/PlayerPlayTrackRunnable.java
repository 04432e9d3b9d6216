/*
 * Carries an item and its loaded metadata into a run on the activity, which swaps dialog 3 for
 * dialog 2.
 */
package com.CYNEREN.MAYADALHINAWI;

final class PlayerPlayTrackRunnable implements Runnable {
    final Audio146005 audio;
    final AudioItem item;
    final TrackMetadata source;

    PlayerPlayTrackRunnable(Audio146005 param1, AudioItem param2, TrackMetadata param3) {
        audio = param1;
        item = param2;
        source = param3;
    }

    @Override
    public final void run() {
        // Shows track info built by setTrackInfo from item and source.
        audio.removeDialog(3);
        audio.setTrackInfo(item, source);
        // Zeroing the scroll offset makes the new info open at the top instead of at the last
        // position.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
