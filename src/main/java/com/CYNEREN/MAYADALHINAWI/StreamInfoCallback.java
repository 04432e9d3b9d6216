package com.CYNEREN.MAYADALHINAWI;

/**
 * Receives a file's tags and shows them in Audio145995's track info dialog.
 */
final class StreamInfoCallback implements TrackInfoListener2
{
    final Audio145995 audio;
    final AudioItem item;

    StreamInfoCallback(Audio145995 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        audio.removeDialog(3);
        Audio145995.clearPendingTrackItem(audio);
        audio.trackInfoTitle = item.getTitle();
        // A null result blanks artist, album and year, so nothing from an earlier track remains.
        audio.trackInfoArtist = trackInfo != null ? trackInfo.getArtist() : "";
        audio.trackInfoAlbum = trackInfo != null ? trackInfo.getAlbum() : "";
        audio.trackInfoYear = trackInfo != null ? trackInfo.getYear() : "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio145995.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        Audio145995.clearInfoTask(audio);
        audio.showDialog(2);
    }
}
