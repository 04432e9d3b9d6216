/*
 * Clears Audio145965's showingTrackInfo flag when a dialog is cancelled, so the activity no longer
 * records the track info as being shown.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class DismissOnCancelListenerB
implements DialogInterface.OnCancelListener {
    final Audio145965 activity;

    DismissOnCancelListenerB(Audio145965 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
