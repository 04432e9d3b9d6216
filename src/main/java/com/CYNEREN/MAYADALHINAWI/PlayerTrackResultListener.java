/*
 * Receives the outcome of a track metadata load for one AudioItem on Audio146006. A loaded result
 * is passed, together with the item and the owning activity, to completeTrackInfo. An error
 * changes no display state; it may only store its string in lastBadHtml.
 */
package com.CYNEREN.MAYADALHINAWI;

final class PlayerTrackResultListener
    implements TrackLoadListener3
{
    final Audio146006 owner;
    final AudioItem item;

    PlayerTrackResultListener(Audio146006 audio146006, AudioItem audioitem)
    {
        owner = audio146006;
        item = audioitem;
    }

    public void onLoaded(TrackMetadata trackmetadata)
    {
        // The item given at construction is used, not whatever the activity has pending at this
        // moment.
        Audio146006.completeTrackInfo(owner, item, trackmetadata);
    }

    public void onError(String s, int i)
    {
        String message = (new StringBuilder("onError: ")).append(i).append(" for: ").append(s).toString();
        // Only codes -3 and -1 store s in lastBadHtml; any other code leaves lastBadHtml as it was.
        switch(i)
        {
        case -3:
        case -1:
            owner.lastBadHtml = s;
            break;
        default:
            break;
        }
    }
}
