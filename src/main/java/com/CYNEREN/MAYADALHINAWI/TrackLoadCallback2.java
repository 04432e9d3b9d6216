/*
 * Receives the outcome of a track load for one item. On success it passes that item and the
 * metadata to setTrackInfo on the audio object. On error it records the failing path in
 * lastBadHtml.
 */
package com.CYNEREN.MAYADALHINAWI;

final class TrackLoadCallback2 implements TrackLoadListener3
{
    final Audio145993 audio;
    final AudioItem item;

    TrackLoadCallback2(Audio145993 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onLoaded(TrackMetadata trackInfo)
    {
        // The item captured at construction is sent along, so the result stays tied to the item
        // that started the load.
        audio.setTrackInfo(item, trackInfo);
    }

    @Override
    public final void onError(String path, int errorNumber)
    {
        String err = "onError: " + errorNumber + " for: " + path;

        switch (errorNumber)
        {
            // Only codes -3 and -1 set lastBadHtml; any other code is ignored.
            case -3:
            case -1:
                audio.lastBadHtml = path;
                break;
        }
    }
}
