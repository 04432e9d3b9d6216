/*
 * Clears Audio145950's showingTrackInfo on a dialog button click, whatever the button index;
 * ClearLoadingOnCancel covers cancel.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class ClearLoadingOnClick
    implements android.content.DialogInterface.OnClickListener {


    ClearLoadingOnClick(Audio145950 audio143773) {
        audio = audio143773;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        audio.showingTrackInfo = false;
    }

    final Audio145950 audio;
}
