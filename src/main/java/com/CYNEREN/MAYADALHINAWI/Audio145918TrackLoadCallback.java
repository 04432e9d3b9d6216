/*
 * Listener for a metadata load on one item. On success it hands the metadata to the activity's
 * postMetadata, and on failure it records the failing URL for two error codes.
 */
package com.CYNEREN.MAYADALHINAWI;

final class Audio145918TrackLoadCallback implements TrackLoadListener3
{
    Audio145918TrackLoadCallback(Audio145918 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onLoaded(TrackMetadata metadata)
    {
        audio.postMetadata(item, metadata);
    }

    @Override
    public final void onError(String url, int errorCode)
    {
        String msg = "onError: " + errorCode + " for: " + url;
        // Only codes -1 and -3 store the URL in lastBadHtml; any other code leaves that field
        // unchanged.
        switch(errorCode)
        {
        case -1:
            audio.lastBadHtml = url;
            break;

        case -3:
            audio.lastBadHtml = url;
            break;
        }
    }

    final Audio145918 audio;
    final AudioItem item;
}
