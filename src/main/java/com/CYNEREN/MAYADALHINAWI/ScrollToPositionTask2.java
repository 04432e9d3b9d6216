/*
 * Scrolls the given ScrollView to the screen's trackInfoScrollY, with x kept at 0. The offset is
 * read when the task runs, not when it is created.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

final class ScrollToPositionTask2
    implements Runnable
{

    final Audio145904 audio;
    final ScrollView view;

    ScrollToPositionTask2(Audio145904 audio1, ScrollView scrollview)
    {
        audio = audio1;
        view = scrollview;
    }

    @Override
    public void run()
    {
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
