/*
 * Clears the owner's showingTrackInfo flag when any dialog button is clicked, whatever the value
 * of which.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class DialogClickListener9 implements DialogInterface.OnClickListener {
    final Audio145972 owner;

    DialogClickListener9(Audio145972 audio) {
        this.owner = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.owner.showingTrackInfo = false;
    }
}
