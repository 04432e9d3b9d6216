/*
 * Carries an item and its loaded metadata into a run on the activity, which swaps dialog 3 for
 * dialog 2.
 */
package com.CYNEREN.MAYADALHINAWI;

final class PlayTrackRunnable2 implements Runnable {
    final Audio146004 audio;
    final AudioItem item;
    final TrackMetadata source;

    PlayTrackRunnable2(Audio146004 param1, AudioItem param2, TrackMetadata param3) {
        audio = param1;
        item = param2;
        source = param3;
    }

    @Override
    public final void run() {
        // Shows track info built by applyTrackInfo from item and source.
        audio.removeDialog(3);
        Audio146004.applyTrackInfo(audio, item, source);
        // Resetting the scroll makes the new info open at the top rather than at the previous
        // offset.
        Audio146004.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
