/*
 * Shows Audio146006's dialog 2 for an item using only the item's own title and description, with
 * artist, album and year blank. Dialog 3 is removed and the pending item and task are cleared
 * first.
 */
package com.CYNEREN.MAYADALHINAWI;

final class PlayerShowTrackDialogTask
    implements Runnable
{
    final Audio146006 owner;
    final AudioItem item;

    PlayerShowTrackDialogTask(Audio146006 audio146006, AudioItem audioitem)
    {
        owner = audio146006;
        item = audioitem;
    }

    public void run()
    {
        owner.removeDialog(3);
        Audio146006.clearTrackInfoItem(owner);
        Audio146006.clearTrackInfoTask(owner);
        owner.trackInfoTitle = item.getTitle();
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();
        // The scroll offset is reset so the dialog opens at the top.
        Audio146006.resetTrackInfoScroll(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
