/*
 * Toggles the current-time label once per run. It shows the label when prepared is true and hides
 * it otherwise, then flips prepared so the next run does the opposite.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

final class BlinkTask
    implements Runnable
{

    final Audio145904 audio;

    BlinkTask(Audio145904 audio1)
    {
        audio = audio1;
    }

    @Override
    public void run()
    {
        if (audio.currentTimeView != null)
        {
            // INVISIBLE keeps the label's layout space.
            if (audio.prepared)
                audio.currentTimeView.setVisibility(View.VISIBLE);
            else
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            // For example, prepared false hides the label and sets prepared true, so the next run
            // shows it.
            boolean flag;
            if (!audio.prepared)
                flag = true;
            else
                flag = false;
            audio.prepared = flag;
        }
    }
}
