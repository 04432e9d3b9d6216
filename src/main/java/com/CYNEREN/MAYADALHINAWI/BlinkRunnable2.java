/*
 * Toggles the current-time view on each run, so posting it again and again makes the time blink.
 * The view is set from blinkVisible before the flag flips, and nothing happens while the view is
 * null.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

final class BlinkRunnable2 implements Runnable
{
    final Audio145993 audio;

    BlinkRunnable2(Audio145993 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        if (audio.currentTimeView != null)
        {
            if (audio.blinkVisible)
                audio.currentTimeView.setVisibility(View.VISIBLE);
            else
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            audio.blinkVisible = !audio.blinkVisible;
        }
    }
}
