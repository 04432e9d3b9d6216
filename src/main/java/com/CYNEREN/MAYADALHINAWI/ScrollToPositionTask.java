/*
 * Scrolls the given ScrollView to Audio146005's trackInfoScrollY, with x kept at 0. The field is
 * read when run() executes, not when the task is built.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

final class ScrollToPositionTask
    implements Runnable
{
    final Audio146005 owner;
    final ScrollView scrollView;

    ScrollToPositionTask(Audio146005 audio146005, ScrollView scrollview)
    {
        owner = audio146005;
        scrollView = scrollview;
    }

    public final void run()
    {
        scrollView.scrollTo(0, owner.trackInfoScrollY);
    }
}
