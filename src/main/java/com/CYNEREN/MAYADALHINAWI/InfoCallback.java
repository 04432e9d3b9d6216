package com.CYNEREN.MAYADALHINAWI;

final class InfoCallback implements TrackInfoListener2
{
    InfoCallback(Audio145917 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onInfoLoaded(TrackInfo info)
    {
        // Dialog 3 is closed before dialog 2 opens with the filled fields.
        audio.removeDialog(3);
        Audio145917.clearTrackInfo(audio);
        audio.trackInfoTitle = item.getTitle();
        // A null info leaves artist, album and year as empty strings, never null.
        if(info != null)
        {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoYear = info.getYear();
        } else
        {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDetail = item.getDetail();
        Audio145917.prepareInfoDialog(audio);
        // Set before showDialog; the cancel and click listeners clear it again.
        audio.showingTrackInfo = true;
        Audio145917.updateInfoDialog(audio);
        audio.showDialog(2);
    }

    final Audio145917 audio;
    final AudioItem item;
}
