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
     * The item and result are handed on before showDialog(2), and access$4100 runs only after the
     * dialog is requested.
     */
    public final void run()
    {
        owner.removeDialog(3);
        Audio146006.access$3200(owner, item, result);
        Audio146006.access$4600(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
        Audio146006.access$4100(owner, item.getId());
    }
}
