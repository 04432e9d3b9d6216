package com.CYNEREN.MAYADALHINAWI;

/**
 * Fills the track info fields from the metadata callback and opens dialog 2.
 */
final class MetadataCallback2 implements TrackInfoListener2
{
    final Audio145993 audio;
    final AudioItem item;

    MetadataCallback2(Audio145993 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        audio.removeDialog(3);
        audio.metadataTask = null;
        audio.trackInfoTitle = item.getTitle();

        // With null metadata only the title and description are shown.
        if (trackInfo != null)
        {
            audio.trackInfoArtist = trackInfo.getArtist();
            audio.trackInfoAlbum = trackInfo.getAlbum();
            audio.trackInfoYear = trackInfo.getYear();
        }
        else
        {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        // Shoutcast text is always cleared on this path.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        // The pending item is kept until the fields are set and is dropped just before the dialog
        // opens.
        audio.trackInfoItem = null;
        audio.showDialog(2);
    }
}
