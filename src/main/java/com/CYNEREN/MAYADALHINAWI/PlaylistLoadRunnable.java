/*
 * Swaps dialog 3 for dialog 2 on Audio145980. It stores the item and metadata as track info,
 * resets the scroll offset and sets trackInfoShowing before showing the dialog.
 */
package com.CYNEREN.MAYADALHINAWI;

final class PlaylistLoadRunnable implements Runnable {
    final Audio145980 owner;

    PlaylistLoadRunnable(Audio145980 audio, AudioItem item, TrackMetadata metadata) {
        this.owner = audio;
        this.item = item;
        this.callback = metadata;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Audio145980.setTrackInfo(this.owner, this.item, this.callback);
        Audio145980.resetTrackInfoScrollY(this.owner);
        this.owner.trackInfoShowing = true;
        this.owner.showDialog(2);
    }

    final TrackMetadata callback;
    final AudioItem item;
}
