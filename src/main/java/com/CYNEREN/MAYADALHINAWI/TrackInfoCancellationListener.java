package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/**
 * The "getting track info" dialog cancelled: the running lookup is cancelled and forgotten.
 */
final class TrackInfoCancellationListener implements DialogInterface.OnCancelListener {
    final Audio145980 owner;

    TrackInfoCancellationListener(Audio145980 audio) {
        this.owner = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.owner.infoTask != null) {
            this.owner.infoTask.cancel(true);
            Audio145980.clearInfoTask(this.owner);
            Audio145980.clearPendingItem(this.owner);
            this.owner.removeDialog(3);
        }
    }
}
