/*
 * Receives the outcome of a track metadata load for one AudioItem on Audio146005. A result is
 * passed with the item to postTrackInfo. An error with code -3 or -1 stores its string in
 * lastHtml; any other code changes nothing.
 */
package com.CYNEREN.MAYADALHINAWI;

final class TrackResultListener
    implements TrackLoadListener3
{
    final Audio146005 owner;
    final AudioItem item;

    TrackResultListener(Audio146005 audio146005, AudioItem audioitem)
    {
        owner = audio146005;
        item = audioitem;
    }

    public void onLoaded(TrackMetadata trackmetadata)
    {
        owner.postTrackInfo(item, trackmetadata);
    }

    public void onError(String s, int i)
    {
        String message = (new StringBuilder("onError: ")).append(i).append(" for: ").append(s).toString();
        switch(i)
        {
        case -3:
        case -1:
            owner.lastHtml = s;
            break;
        default:
            break;
        }
    }
}
