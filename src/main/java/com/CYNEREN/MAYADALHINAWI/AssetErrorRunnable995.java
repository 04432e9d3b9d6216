package com.CYNEREN.MAYADALHINAWI;

/**
 * Shows Audio145995's track info dialog with the item's own title and description only, when
 * its file could not be read.
 */
final class AssetErrorRunnable995 implements Runnable
{
    final Audio145995 audio;
    final AudioItem item;

    AssetErrorRunnable995(Audio145995 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Audio145995.clearPendingTrackItem(audio);
        Audio145995.clearInfoTask(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio145995.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
