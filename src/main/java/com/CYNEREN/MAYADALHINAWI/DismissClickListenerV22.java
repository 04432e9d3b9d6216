/*
 * Sets Audio145915's showingTrackInfo to false on a click of any dialog button, whichever button
 * it is.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class DismissClickListenerV22 implements DialogInterface.OnClickListener {
    final Audio145915 audio;

    DismissClickListenerV22(Audio145915 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.audio.showingTrackInfo = false;
    }
}
