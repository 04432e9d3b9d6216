/*
 * Completes a track-info lookup for one item. It removes dialog 3 and clears the pending-lookup
 * fields gettingTrackInfo and infoTask. It then fills the player's trackInfo fields from the item
 * and the returned TrackInfo, sets showingTrackInfo and opens dialog 2.
 */
package com.CYNEREN.MAYADALHINAWI;

final class MetadataCallback3 implements TrackInfoListener2 {
    final Audio146001 player;
    final AudioItem item;

    MetadataCallback3(Audio146001 audio, AudioItem audioitem) {
        this.player = audio;
        this.item = audioitem;
    }

    @Override
    public void onTrackInfo(TrackInfo trackinfo) {
        player.removeDialog(3);
        player.gettingTrackInfo = null;
        player.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with empty artist, album and year. Title and
        // description always come from the item.
        if (trackinfo != null) {
            player.trackInfoArtist = trackinfo.getArtist();
            player.trackInfoAlbum = trackinfo.getAlbum();
            player.trackInfoYear = trackinfo.getYear();
        } else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        // Reset on every lookup, so a value from an earlier track never carries over.
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();
        // ScrollToPosition scrolls to this offset, so 0 makes the new dialog start at the top.
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.infoTask = null;
        player.showDialog(2);
    }
}
