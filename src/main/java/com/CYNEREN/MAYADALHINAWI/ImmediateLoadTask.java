package com.CYNEREN.MAYADALHINAWI;

final class ImmediateLoadTask implements Runnable
{
    ImmediateLoadTask(Audio145917 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    /**
     * Shows the dialog at once. Title and detail come from the item, and every other field is
     * empty.
     */
    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Audio145917.clearTrackInfo(audio);
        Audio145917.updateInfoDialog(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDetail = item.getDetail();
        Audio145917.prepareInfoDialog(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }

    final Audio145917 audio;
    final AudioItem item;
}
