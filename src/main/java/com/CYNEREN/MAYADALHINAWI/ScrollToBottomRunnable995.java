package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

/**
 * Scrolls Audio145995's track info dialog to its saved offset once it is laid out.
 */
final class ScrollToBottomRunnable995 implements Runnable
{
    final Audio145995 audio;
    final ScrollView scrollView;

    ScrollToBottomRunnable995(Audio145995 audio, ScrollView scrollView)
    {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run()
    {
        // trackInfoScrollY is read when this runs; x stays 0.
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
