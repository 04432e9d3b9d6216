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
    public final void onMetadata(TrackInfo trackInfo)
    {
        audio.removeDialog(3);
        audio.releaseInfoTask();
        audio.trackInfoTitle = item.getTitle();

        // With null metadata only the title and URL are shown.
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
        audio.trackInfoUrl = item.getUrl();
        audio.prepareTrackInfoDialog();
        audio.showingTrackInfo = true;
        // The wake lock is held until the fields are set and is released just before the dialog
        // opens.
        audio.releaseWakeLock();
        audio.showDialog(2);
    }
}
