/*
 * Runnable that removes the loading dialog and shows a long toast saying the track info could not
 * be fetched.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable
{
    TrackInfoErrorTask(Audio145917 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio145917 audio;
}
