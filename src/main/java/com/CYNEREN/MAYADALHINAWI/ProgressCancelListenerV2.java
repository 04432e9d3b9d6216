/*
 * Clears showingTrackInfo on the audio object when the attached dialog is cancelled, for example
 * by the back key.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class ProgressCancelListenerV2 implements DialogInterface.OnCancelListener
{
    final Audio145993 audio;

    ProgressCancelListenerV2(Audio145993 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        audio.showingTrackInfo = false;
    }
}
