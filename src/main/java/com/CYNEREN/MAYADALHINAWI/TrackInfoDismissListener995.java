/*
 * Clears Audio145995's showingTrackInfo flag when its track info dialog is cancelled, so
 * cancelling and TrackInfoOkListener995's click both leave the flag false.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/**
 * Notes that Audio145995's track info dialog was cancelled.
 */
final class TrackInfoDismissListener995 implements DialogInterface.OnCancelListener
{
    final Audio145995 audio;

    TrackInfoDismissListener995(Audio145995 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        audio.showingTrackInfo = false;
    }
}
