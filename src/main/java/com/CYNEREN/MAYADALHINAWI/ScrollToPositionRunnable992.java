/*
 * Scrolls the given view to x 0 and to the trackInfoScrollY offset on the audio object. The offset
 * is read when the runnable runs, not when it is built.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

final class ScrollToPositionRunnable992 implements Runnable
{
    final Audio145992 audio;
    final ScrollView scrollView;

    ScrollToPositionRunnable992(Audio145992 audio, ScrollView scrollView)
    {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
