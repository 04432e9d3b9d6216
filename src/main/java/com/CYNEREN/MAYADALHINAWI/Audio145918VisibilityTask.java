/*
 * Runnable that toggles the current-time view between visible and invisible, giving a blink when
 * it is run repeatedly.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

final class Audio145918VisibilityTask implements Runnable
{
    Audio145918VisibilityTask(Audio145918 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        if(audio.timeCurrentView == null)
            return;

        if(audio.seekPending)
            audio.timeCurrentView.setVisibility(View.VISIBLE);
        else
            audio.timeCurrentView.setVisibility(View.INVISIBLE);
        // The flag is flipped after it is applied, so each run shows the opposite of the one
        // before; a null view skips the flip as well.
        audio.seekPending = !audio.seekPending;
    }

    final Audio145918 audio;
}
