/*
 * Clears trackInfoShowing on the audio object when the attached dialog is cancelled, for example
 * by the back key.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener
{
    final Audio145992 audio;

    ProgressCancelListener(Audio145992 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        audio.trackInfoShowing = false;
    }
}
