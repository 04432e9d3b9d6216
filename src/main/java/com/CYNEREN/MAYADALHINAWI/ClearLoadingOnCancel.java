/*
 * Clears Audio145950's showingTrackInfo when the dialog is cancelled; ClearLoadingOnClick does the
 * same for a button click.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class ClearLoadingOnCancel
    implements android.content.DialogInterface.OnCancelListener {


    ClearLoadingOnCancel(Audio145950 audio143773) {
        audio = audio143773;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        audio.showingTrackInfo = false;
    }

    final Audio145950 audio;
}
