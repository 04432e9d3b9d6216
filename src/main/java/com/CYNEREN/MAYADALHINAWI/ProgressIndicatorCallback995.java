package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

/**
 * Blinks Audio145995's elapsed-time label while playback is paused.
 */
final class ProgressIndicatorCallback995 implements Runnable
{
    final Audio145995 audio;

    ProgressIndicatorCallback995(Audio145995 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        // Each run flips the label between shown and hidden; INVISIBLE keeps its layout space.
        if (audio.currentTimeView != null)
            audio.currentTimeView.setVisibility(audio.currentTimeView.getVisibility() == View.VISIBLE
                    ? View.INVISIBLE : View.VISIBLE);
    }
}
