/*
 * Listener for a metadata load on one item. It passes loaded metadata to the activity's
 * showTrackInfo, and on error it records the URL for two codes.
 */
package com.CYNEREN.MAYADALHINAWI;

final class TrackLoadCallback4 implements TrackLoadListener3
{
    TrackLoadCallback4(Audio145917 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onLoaded(TrackMetadata metadata)
    {
        Audio145917.showTrackInfo(audio, item, metadata);
    }

    @Override
    public final void onError(String url, int errorCode)
    {
        String msg = "onError: " + errorCode + " for: " + url;
        // Only codes -1 and -3 store the URL in lastMetadataHtml; other codes change nothing.
        switch(errorCode)
        {
        case -1:
            audio.lastMetadataHtml = url;
            break;

        case -3:
            audio.lastMetadataHtml = url;
            break;
        }
    }

    final Audio145917 audio;
    final AudioItem item;
}
