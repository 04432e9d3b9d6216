package com.CYNEREN.MAYADALHINAWI;

/**
 * After metadata has loaded, this replaces dialog 3 with the track-info dialog and then calls
 * access$4100 with the item's key.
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
        Audio146003.access$3200(player, item, callback);
        Audio146003.access$4600(player);
        player.trackInfoShowing = true;
        player.showDialog(2);
        Audio146003.access$4100(player, item.getKey());
    }
}
