/*
 * Receives the result of loading one item's metadata. On success it hands the metadata to
 * finishTrackInfo for that item; errors -1 and -3 store their text in lastInfoHtml.
 */
package com.CYNEREN.MAYADALHINAWI;

final class PlaybackCallback implements TrackLoadListener3 {
    final Audio146004 audio;
    final AudioItem item;

    PlaybackCallback(Audio146004 param1, AudioItem param2) {
        audio = param1;
        item = param2;
    }

    @Override
    public final void onLoaded(TrackMetadata param1) {
        Audio146004.finishTrackInfo(audio, item, param1);
    }

    @Override
    public final void onError(String param1, int param2) {
        StringBuilder var3 = (new StringBuilder()).append("onError: ").append(param2).append(" for: ").append(param1);
        // Codes -1 and -3 fall through together; every other code changes nothing.
        switch(param2) {
            case -3:
            case -1:
                audio.lastInfoHtml = param1;
            default:
        }
    }
}
