package com.CYNEREN.MAYADALHINAWI;

/**
 * Opens dialog 2 with only the item's own title and url; every other field is blank.
 */
final class ShowTrackInfoTask implements Runnable {
    final Audio145914 audio;
    final AudioItem item;

    ShowTrackInfoTask(Audio145914 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before the fields are rebuilt and dialog 2 is shown.
        this.audio.removeDialog(3);
        Audio145914.resetTrackInfo(this.audio);
        Audio145914.clearTrackInfoState(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoUrl = this.item.getUrl();
        Audio145914.refreshTrackInfo(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
