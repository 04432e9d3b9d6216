/*
 * Receives loaded track info for one AudioItem and shows it in Audio146006's dialog 2 in place of
 * dialog 3. It fills the trackInfo fields from the item and from trackinfo, resets the scroll, and
 * clears the pending item and task through the activity's static helpers before showing the
 * dialog.
 */
package com.CYNEREN.MAYADALHINAWI;

final class PlayerMetadataCallback
    implements TrackInfoListener2
{
    final Audio146006 owner;
    final AudioItem item;

    PlayerMetadataCallback(Audio146006 audio146006, AudioItem audioitem)
    {
        owner = audio146006;
        item = audioitem;
    }

    public void onTrackInfo(TrackInfo trackinfo)
    {
        // Dialog 3 is also removed on failure and when trackInfoTask is cancelled.
        owner.removeDialog(3);
        Audio146006.clearTrackInfoItem(owner);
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
        Audio146006.resetTrackInfoScroll(owner);
        owner.showingTrackInfo = true;
        Audio146006.clearTrackInfoTask(owner);
        // showDialog is called last, so the dialog is created from fields that are already filled.
        owner.showDialog(2);
    }
}
