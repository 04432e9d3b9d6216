/*
 * Runnable that flips the current-time view between visible and invisible on each run, so repeated
 * runs make it blink.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

final class VisibilityBlinkTask implements Runnable
{
    VisibilityBlinkTask(Audio145917 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        if(audio.mCurrentTimeView == null)
            return;
        if(audio.blinkVisible)
            audio.mCurrentTimeView.setVisibility(View.VISIBLE);
        else
            audio.mCurrentTimeView.setVisibility(View.INVISIBLE);
        // The flag is flipped after it is applied, so the next run shows the opposite state; a
        // null view leaves the flag as it is.
        audio.blinkVisible = !audio.blinkVisible;
    }

    final Audio145917 audio;
}
