/*
 * When the dialog it listens to is cancelled, it stops the running infoLoader, clears the loader
 * and the pending item, and removes dialog 3. With no loader running, it does nothing.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class CancelLoadListener2 implements DialogInterface.OnCancelListener {
    final Audio145914 audio;

    CancelLoadListener2(Audio145914 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.audio.infoLoader != null) {
            this.audio.infoLoader.cancel(true);
            this.audio.infoLoader = null;
            this.audio.pendingItem = null;
            this.audio.removeDialog(3);
        }
    }
}
