/*
 * Blinks the Audio145905 current-time label. Each run shows it if headerFlag is true and hides it
 * otherwise, then inverts headerFlag.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

final class SecondBlinkTask
    implements Runnable
{

    final Audio145905 audio;

    SecondBlinkTask(Audio145905 audio1)
    {
        audio = audio1;
    }

    @Override
    public void run()
    {
        if (audio.currentTimeView != null)
        {
            // INVISIBLE keeps the label's layout space.
            if (audio.headerFlag)
                audio.currentTimeView.setVisibility(View.VISIBLE);
            else
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            // For example, headerFlag true shows the label and leaves headerFlag false, so the
            // next run hides it.
            boolean flag;
            if (!audio.headerFlag)
                flag = true;
            else
                flag = false;
            audio.headerFlag = flag;
        }
    }
}
