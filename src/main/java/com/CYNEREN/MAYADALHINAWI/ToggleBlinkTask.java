/*
 * Flips the visibility of Audio146005's current-time view on each run, so repeated runs make it
 * blink. dialogShowing holds the visibility the next run applies.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

final class ToggleBlinkTask
    implements Runnable
{
    final Audio146005 activity;

    ToggleBlinkTask(Audio146005 audio146005)
    {
        activity = audio146005;
    }

    public final void run()
    {
        // Without the view, dialogShowing is not flipped either.
        if(activity.currentTimeView != null)
        {
            if(activity.dialogShowing)
                activity.currentTimeView.setVisibility(View.VISIBLE);
            else
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            activity.dialogShowing = !activity.dialogShowing;
        }
    }
}
