/*
 * Clears Audio145957's showingTrackInfo flag when a dialog button is clicked, so the activity no
 * longer records the track info as shown.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class DismissOnClickListener2 implements DialogInterface.OnClickListener {
    final Audio145957 activity;

    DismissOnClickListener2(Audio145957 activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}
