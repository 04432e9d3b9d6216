/*
 * Receives the result of loading one item's metadata for the player. A successful load passes the
 * item and its metadata to applyTrackInfo. An error with code -1 or -3 stores the reported string
 * in lastBadHtml, and other codes change no player state.
 */
package com.CYNEREN.MAYADALHINAWI;

final class ItemLoadListener implements TrackLoadListener3 {
    final Audio146001 player;
    final AudioItem item;

    ItemLoadListener(Audio146001 audio, AudioItem audioitem) {
        this.player = audio;
        this.item = audioitem;
    }

    @Override
    public void onLoaded(TrackMetadata trackmetadata) {
        player.applyTrackInfo(item, trackmetadata);
    }

    @Override
    public void onError(String s, int i) {
        String message = (new StringBuilder()).append("onError: ").append(i).append(" for: ").append(s).toString();
        switch (i) {
            case -1:
            case -3: {
                player.lastBadHtml = s;
                break;
            }
        }
    }
}
