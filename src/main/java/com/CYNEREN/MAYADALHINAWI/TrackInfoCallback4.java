/*
 * Receives the tag data loaded for one item and shows it in dialog 2. The title and description
 * always come from the item itself.
 */
package com.CYNEREN.MAYADALHINAWI;

final class TrackInfoCallback4 implements TrackInfoListener2 {
    final Audio146004 audio;
    final AudioItem item;

    TrackInfoCallback4(Audio146004 param1, AudioItem param2) {
        audio = param1;
        item = param2;
    }

    @Override
    public final void onTrackInfo(TrackInfo param1) {
        // Removes dialog 3, then shows dialog 2 with the item's title and description plus any
        // loaded tags.
        audio.removeDialog(3);
        Audio146004.clearPendingTrackInfoItem(audio);
        audio.trackInfoTitle = item.getTitle();
        // A null TrackInfo still shows the dialog, with artist, album and year blanked so that
        // values from an earlier track do not carry over.
        if(param1 != null) {
            audio.trackInfoArtist = param1.getArtist();
            audio.trackInfoAlbum = param1.getAlbum();
            audio.trackInfoYear = param1.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // The scroll offset is reset so the dialog opens at the top.
        Audio146004.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        // The task is cleared before showDialog, so the task is no longer held once the dialog
        // appears.
        Audio146004.clearTrackInfoTask(audio);
        audio.showDialog(2);
    }
}
