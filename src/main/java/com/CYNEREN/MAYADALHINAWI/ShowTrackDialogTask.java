/*
 * Shows Audio146005's dialog 2 for an item using only the item's own title and description, with
 * artist, album and year blank. Dialog 3 is removed and pendingItem and pendingTask are cleared
 * first.
 */
package com.CYNEREN.MAYADALHINAWI;

final class ShowTrackDialogTask
    implements Runnable
{
    final Audio146005 owner;
    final AudioItem item;

    ShowTrackDialogTask(Audio146005 audio146005, AudioItem audioitem)
    {
        owner = audio146005;
        item = audioitem;
    }

    public void run()
    {
        owner.removeDialog(3);
        owner.pendingItem = null;
        owner.pendingTask = null;
        owner.trackInfoTitle = item.getTitle();
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();
        // Scroll offset 0 opens the dialog at the top.
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
