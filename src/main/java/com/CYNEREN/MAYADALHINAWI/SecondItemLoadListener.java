/*
 * Receives one item's metadata load result for the player. On success it hands the item and
 * metadata to postTrackInfo. On an error whose code is -1 or -3 it keeps the reported string in
 * lastHtml, and any other code leaves player state as it was.
 */
package com.CYNEREN.MAYADALHINAWI;

final class SecondItemLoadListener implements TrackLoadListener3 {
    final Audio146003 player;
    final AudioItem item;

    SecondItemLoadListener(Audio146003 audio, AudioItem audioitem) {
        this.player = audio;
        this.item = audioitem;
    }

    @Override
    public void onLoaded(TrackMetadata trackmetadata) {
        player.postTrackInfo(item, trackmetadata);
    }

    @Override
    public void onError(String s, int i) {
        String message = (new StringBuilder()).append("onError: ").append(i).append(" for: ").append(s).toString();
        switch (i) {
            case -1:
            case -3: {
                player.lastHtml = s;
                break;
            }
        }
    }
}
