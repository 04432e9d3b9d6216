/*
 * Dialog button listener that clears showingTrackInfo on the audio object, whichever button was
 * pressed.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class DismissClickListenerV2 implements DialogInterface.OnClickListener
{
    final Audio145993 audio;

    DismissClickListenerV2(Audio145993 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        audio.showingTrackInfo = false;
    }
}
