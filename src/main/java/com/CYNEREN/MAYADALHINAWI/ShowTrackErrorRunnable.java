package com.CYNEREN.MAYADALHINAWI;

import android.widget.Toast;

/**
 * Tells that Audio145995 found no item to show track info for.
 */
final class ShowTrackErrorRunnable implements Runnable
{
    final Audio145995 audio;

    ShowTrackErrorRunnable(Audio145995 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
