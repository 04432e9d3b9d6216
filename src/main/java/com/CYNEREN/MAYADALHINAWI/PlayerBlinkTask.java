/*
 * Flips the visibility of Audio146006's current-time view on each run, so repeated runs make it
 * blink. blinkVisible holds the visibility the next run applies.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

final class PlayerBlinkTask
    implements Runnable
{
    final Audio146006 activity;

    PlayerBlinkTask(Audio146006 audio146006)
    {
        activity = audio146006;
    }

    public final void run()
    {
        // Without the view, blinkVisible is not flipped either.
        if(activity.currentTimeView != null)
        {
            if(activity.blinkVisible)
                activity.currentTimeView.setVisibility(View.VISIBLE);
            else
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
