package com.CYNEREN.MAYADALHINAWI;

final class ImmediateLoadTask implements Runnable
{
    ImmediateLoadTask(Audio145917 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    /**
     * Shows the dialog at once. Title and description come from the item, and every other field is
     * empty.
     */
    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Audio145917.clearGettingTrackInfoItem(audio);
        Audio145917.clearMetadataTask(audio);
        audio.mTrackInfoTitle = item.getTitle();
        audio.mTrackInfoArtist = "";
        audio.mTrackInfoAlbum = "";
        audio.mTrackInfoYear = "";
        audio.mTrackInfoShoutcast = "";
        audio.mTrackInfoDescription = item.getDescription();
        Audio145917.resetTrackInfoScroll(audio);
        audio.mShowingTrackInfo = true;
        audio.showDialog(2);
    }

    final Audio145917 audio;
    final AudioItem item;
}
