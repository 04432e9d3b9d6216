/*
 * Receives loaded track info for one AudioItem and shows it in Audio146005's dialog 2. It removes
 * dialog 3, fills the trackInfo fields from the item and from trackinfo, resets the scroll offset,
 * and clears pendingItem and pendingTask before calling showDialog(2).
 */
package com.CYNEREN.MAYADALHINAWI;

final class MetadataLoadedCallback
    implements TrackInfoListener2
{
    final Audio146005 owner;
    final AudioItem item;

    MetadataLoadedCallback(Audio146005 audio146005, AudioItem audioitem)
    {
        owner = audio146005;
        item = audioitem;
    }

    public void onTrackInfo(TrackInfo trackinfo)
    {
        owner.removeDialog(3);
        owner.pendingItem = null;
        owner.trackInfoTitle = item.getTitle();
        // A null trackinfo still opens the dialog, with artist, album and year blank; the title
        // and description always come from the item.
        if(trackinfo != null)
        {
            owner.trackInfoArtist = trackinfo.getArtist();
            owner.trackInfoAlbum = trackinfo.getAlbum();
            owner.trackInfoYear = trackinfo.getYear();
        } else
        {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();
        // ScrollToPositionTask scrolls to this field, so 0 opens the dialog at the top.
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.pendingTask = null;
        // showDialog is called last, so every field the dialog shows is set before it is created.
        owner.showDialog(2);
    }
}
