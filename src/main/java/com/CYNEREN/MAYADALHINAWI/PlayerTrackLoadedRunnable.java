package com.CYNEREN.MAYADALHINAWI;

final class PlayerTrackLoadedRunnable implements Runnable {
    final Audio146004 audio;
    final AudioItem item;

    PlayerTrackLoadedRunnable(Audio146004 param1, AudioItem param2) {
        audio = param1;
        item = param2;
    }

    @Override
    public final void run() {
        // Shows track info built from the item alone: title and description, with artist, album, year
        // and shoutcast set empty.
        audio.removeDialog(3);
        Audio146004.clearPendingTrackInfoItem(audio);
        Audio146004.clearTrackInfoTask(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio146004.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
