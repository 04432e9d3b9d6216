/*
 * Scrolls the track-info ScrollView to x 0 and the vertical offset stored in trackInfoScrollY.
 * MetadataCallback3 and TrackInfoFallback set that offset to 0 before opening the dialog.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

final class ScrollToPosition implements java.lang.Runnable {
    final Audio146001 player;
    final ScrollView scrollView;

    ScrollToPosition(Audio146001 audio, ScrollView scrollview) {
        this.player = audio;
        this.scrollView = scrollview;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, player.trackInfoScrollY);
    }
}
