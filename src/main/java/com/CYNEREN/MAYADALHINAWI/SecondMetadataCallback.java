/*
 * Finishes a track-info lookup for one item. It removes dialog 3 and clears pendingTrackInfoItem
 * and metadataTask. It then copies the item's and TrackInfo's fields into the player, sets
 * trackInfoShowing and opens dialog 2.
 */
package com.CYNEREN.MAYADALHINAWI;

final class SecondMetadataCallback implements TrackInfoListener2 {
    final Audio146003 player;
    final AudioItem item;

    SecondMetadataCallback(Audio146003 audio, AudioItem audioitem) {
        this.player = audio;
        this.item = audioitem;
    }

    @Override
    public void onTrackInfo(TrackInfo trackinfo) {
        player.removeDialog(3);
        player.pendingTrackInfoItem = null;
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
        // Cleared on every lookup, so no shoutcast text from a previous track remains.
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();
        // Offset 0 makes the scroll view start at the top of the new dialog.
        player.trackInfoScrollY = 0;
        player.trackInfoShowing = true;
        player.metadataTask = null;
        player.showDialog(2);
    }
}
