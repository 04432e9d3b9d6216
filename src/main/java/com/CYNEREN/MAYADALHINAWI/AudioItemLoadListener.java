/*
 * Passes metadata loaded for one AudioItem to Audio145904.postTrackMetadata, and on failure keeps
 * the error text for some error codes.
 */
package com.CYNEREN.MAYADALHINAWI;

final class AudioItemLoadListener
    implements TrackLoadListener3
{

    final Audio145904 audio;
    final AudioItem item;

    AudioItemLoadListener(Audio145904 audio1, AudioItem audioitem)
    {
        audio = audio1;
        item = audioitem;
    }

    @Override
    public void onLoaded(TrackMetadata trackmetadata)
    {
        Audio145904.postTrackMetadata(audio, item, trackmetadata);
    }

    @Override
    public void onError(String s, int i)
    {
        Object aobj[] = new Object[2];
        aobj[0] = Integer.valueOf(i);
        aobj[1] = s;
        String.format(null, "onError: %d for: %s", aobj);
        // Only codes -3 and -1 store the text in lastMetadataHtml; any other code leaves it
        // unchanged.
        switch (i)
        {
        case -3: 
            audio.lastMetadataHtml = s;
            return;

        case -1: 
            audio.lastMetadataHtml = s;
            return;
        }
    }
}
