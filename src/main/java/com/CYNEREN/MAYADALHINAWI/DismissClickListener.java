/*
 * Dialog button listener that clears trackInfoShowing on the audio object, whichever button was
 * pressed.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener
{
    final Audio145992 audio;

    DismissClickListener(Audio145992 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        audio.trackInfoShowing = false;
    }
}
