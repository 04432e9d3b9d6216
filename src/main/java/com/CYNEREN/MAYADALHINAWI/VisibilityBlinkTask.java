package com.CYNEREN.MAYADALHINAWI;

final class VisibilityBlinkTask implements Runnable
{
    VisibilityBlinkTask(Audio145917 audio)
    {
        this.audio = audio;
    }

    /**
     * Each run flips the view, 0 being VISIBLE and 4 INVISIBLE, so repeated runs make it blink.
     */
    @Override
    public final void run()
    {
        if(audio.currentTimeView == null)
            return;
        if(audio.blinkVisible)
            audio.currentTimeView.setVisibility(0);
        else
            audio.currentTimeView.setVisibility(4);
        audio.blinkVisible = !audio.blinkVisible;
    }

    final Audio145917 audio;
}
