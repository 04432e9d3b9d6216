/*
 * Clears Audio145995's showingTrackInfo flag on any button click, because which is ignored;
 * TrackInfoDismissListener995 does the same when the dialog is cancelled.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/**
 * Closes Audio145995's track info dialog from its button.
 */
final class TrackInfoOkListener995 implements DialogInterface.OnClickListener
{
    final Audio145995 audio;

    TrackInfoOkListener995(Audio145995 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        audio.showingTrackInfo = false;
    }
}
