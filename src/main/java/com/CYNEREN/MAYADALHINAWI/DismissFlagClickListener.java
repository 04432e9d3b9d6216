/*
 * Clears showingTrackInfo on Audio145967 when any button of its dialog is clicked. The button
 * index is ignored.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class DismissFlagClickListener implements android.content.DialogInterface.OnClickListener {

    final Audio145967 audio;

    DismissFlagClickListener(Audio145967 audio1) {
        audio = audio1;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        audio.showingTrackInfo = false;
    }
}
