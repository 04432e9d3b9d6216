/*
 * Clears Audio145957's showingTrackInfo flag when a dialog is cancelled, so the activity no longer
 * records the track info as being shown.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class DismissOnCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio145957 activity;

    DismissOnCancelListener2(Audio145957 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
