/*
 * Clears showingTrackInfo on Audio145968 when any button of its dialog is clicked. The button
 * index is ignored.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class DismissFlagClickListenerAlt implements android.content.DialogInterface.OnClickListener {

    final Audio145968 audio;

    DismissFlagClickListenerAlt(Audio145968 audio1) {
        audio = audio1;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        audio.showingTrackInfo = false;
    }
}
