package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

/**
 * Blinks Audio145992's elapsed-time label while playback is paused: each run flips it between
 * visible and invisible.
 */
final class ProgressCallback992 implements Runnable
{
    final Audio145992 audio;

    ProgressCallback992(Audio145992 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        if (audio.timeCurrent != null)
            audio.timeCurrent.setVisibility(audio.timeCurrent.getVisibility() == View.VISIBLE
                    ? View.INVISIBLE : View.VISIBLE);
    }
}
