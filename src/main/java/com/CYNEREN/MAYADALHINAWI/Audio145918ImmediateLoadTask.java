package com.CYNEREN.MAYADALHINAWI;

/** Shows the track's title and detail with the other info fields left empty. */
final class Audio145918ImmediateLoadTask implements Runnable
{
    Audio145918ImmediateLoadTask(Audio145918 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run()
    {
        // Closes dialog 3 first, so only the info dialog remains.
        audio.removeDialog(3);
        Audio145918.clearTrackInfo(audio);
        // Runs before title and detail are assigned, so it sees the fields just cleared.
        Audio145918.updateInfoDialog(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDetail = item.getDetail();
        Audio145918.prepareInfoDialog(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }

    final Audio145918 audio;
    final AudioItem item;
}
