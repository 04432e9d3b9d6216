/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info message; it changes no
 * track info field.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.Toast;

final class TrackInfoErrorRunnable3 implements Runnable
{
    final Audio145992 audio;

    TrackInfoErrorRunnable3(Audio145992 audio)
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
