package com.CYNEREN.MAYADALHINAWI;

final class Audio145918VisibilityTask implements Runnable
{
    Audio145918VisibilityTask(Audio145918 audio)
    {
        this.audio = audio;
    }

    /**
     * seekPending only toggles here: 0 shows and 4 hides the view, so repeated runs blink it.
     */
    @Override
    public final void run()
    {
        if(audio.timeCurrentView == null)
            return;

        if(audio.seekPending)
            audio.timeCurrentView.setVisibility(0);
        else
            audio.timeCurrentView.setVisibility(4);
        audio.seekPending = !audio.seekPending;
    }

    final Audio145918 audio;
}
