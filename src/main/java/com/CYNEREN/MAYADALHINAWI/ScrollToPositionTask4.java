/*
 * Runnable that restores the info dialog's scroll view to the activity's saved vertical offset.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

final class ScrollToPositionTask4 implements Runnable
{
    ScrollToPositionTask4(Audio145917 audio, ScrollView scrollView)
    {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run()
    {
        // Only the y offset is restored; x is always 0.
        scrollView.scrollTo(0, audio.mTrackInfoScrollY);
    }

    final Audio145917 audio;
    final ScrollView scrollView;
}
