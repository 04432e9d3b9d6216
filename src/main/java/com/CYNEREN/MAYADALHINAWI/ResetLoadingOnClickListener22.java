/*
 * Any button click on its dialog clears Audio145955's showingTrackInfo, whatever which holds.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class ResetLoadingOnClickListener22 implements DialogInterface.OnClickListener {
    final Audio145955 activity;

    ResetLoadingOnClickListener22(Audio145955 audio145955) {
        this.activity = audio145955;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}
