/*
 * Shows a loaded TrackMetadata result for one item in Audio146006. It removes dialog 3, passes the
 * item and result to applyTrackMetadata and resets the scroll. It then raises showingTrackInfo and
 * shows dialog 2.
 */
package com.CYNEREN.MAYADALHINAWI;

final class TrackInfoLoadedTask
    implements Runnable
{
    final Audio146006 owner;
    final AudioItem item;
    final TrackMetadata result;

    TrackInfoLoadedTask(Audio146006 audio146006, AudioItem audioitem, TrackMetadata trackmetadata)
    {
        owner = audio146006;
        item = audioitem;
        result = trackmetadata;
    }

    /**
     * The item and result are handed on before showDialog(2).
     */
    public final void run()
    {
        owner.removeDialog(3);
        Audio146006.applyTrackMetadata(owner, item, result);
        Audio146006.resetTrackInfoScroll(owner);
        // showingTrackInfo is set true here and set false again by PlayerDismissOnClick and
        // PlayerDismissOnCancel.
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
