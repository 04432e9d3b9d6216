package com.CYNEREN.MAYADALHINAWI;

/**
 * Receives a live stream's station info for Audio145995's track info dialog.
 */
final class MetadataTaskCallback implements TrackLoadListener3
{
    final Audio145995 audio;
    final AudioItem item;

    MetadataTaskCallback(Audio145995 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onLoaded(TrackMetadata metadata)
    {
        Audio145995.deliverTrackMetadata(audio, item, metadata);
    }

    @Override
    public final void onError(String url, int errorCode)
    {
        // Only codes -1 and -3 keep the URL in lastInfoHtml, so it is not fetched again.
        if (errorCode == -1 || errorCode == -3)
            audio.lastInfoHtml = url;
    }
}
