/*
 * Clears the owner's showingTrackInfo flag when a dialog is cancelled, the same reset
 * DialogClickListener9 does on a click.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class DialogCancelListener8 implements DialogInterface.OnCancelListener {
    final Audio145972 owner;

    DialogCancelListener8(Audio145972 audio) {
        this.owner = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.owner.showingTrackInfo = false;
    }
}
