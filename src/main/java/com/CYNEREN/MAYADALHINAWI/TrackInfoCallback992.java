package com.CYNEREN.MAYADALHINAWI;

/**
 * Receives a file's tags and shows them in Audio145992's track info dialog.
 */
final class TrackInfoCallback992 implements TrackInfoListener2
{
    final Audio145992 audio;
    final AudioItem item;

    TrackInfoCallback992(Audio145992 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        audio.removeDialog(3);
        audio.gettingTrackInfo = null;
        audio.trackInfoTitle = item.getTitle();
        // A null result blanks artist, album and year, so no values of a previous track remain.
        audio.trackInfoArtist = trackInfo != null ? trackInfo.getArtist() : "";
        audio.trackInfoAlbum = trackInfo != null ? trackInfo.getAlbum() : "";
        audio.trackInfoYear = trackInfo != null ? trackInfo.getYear() : "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.trackInfoShowing = true;
        audio.metadataTask = null;
        audio.showDialog(2);
    }
}
