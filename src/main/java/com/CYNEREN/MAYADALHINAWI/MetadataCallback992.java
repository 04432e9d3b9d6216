package com.CYNEREN.MAYADALHINAWI;

/**
 * Receives a live stream's station info for Audio145992's track info dialog.
 */
final class MetadataCallback992 implements TrackLoadListener3
{
    final Audio145992 audio;
    final AudioItem item;

    MetadataCallback992(Audio145992 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onLoaded(TrackMetadata metadata)
    {
        audio.showTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String url, int errorCode)
    {
        // Only codes -1 and -3 remember the url, so the same page is not fetched again.
        if (errorCode == -1 || errorCode == -3)
            audio.lastHtml = url;
    }
}
